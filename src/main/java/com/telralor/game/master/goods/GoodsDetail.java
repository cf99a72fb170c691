package com.telralor.game.master.goods;

import com.telralor.game.chongnengbase.JsonFields;
import com.telralor.game.data.goods.GoodsBase;
import com.telralor.game.util.ExternalInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/** The detail of one goods item. */
public class GoodsDetail extends GoodsBase {
	public String dbno = "";
	public String title = "";
	public String gameId = "";
	public String priceText = "";

	public void parse(JSONObject json) {
		dbno = JsonFields.getString(json, "dbno");
		title = JsonFields.getString(json, "title");
		gameId = JsonFields.getString(json, "game");
		priceText = JsonFields.getString(json, "price");
	}

	/** A bid (悬赏): a buyer's request with a price, and the sellers' quotes on it. */
	public static class Bid {
		public String bidId = "";
		public String gameId = "";
		public String title = "";
		public String price = "";
		public String additionalInfo = "";
		public String summary = "";
		private final ArrayList<ExternalInfo> quotes = new ArrayList<ExternalInfo>();

		public void parse(JSONObject json) {
			bidId = JsonFields.getString(json, "bid_id");
			gameId = JsonFields.getString(json, "game");
			title = JsonFields.getString(json, "title");
			price = JsonFields.getString(json, "price");
			additionalInfo = JsonFields.getString(json, "additional_info");
			summary = JsonFields.getString(json, "summary");
			quotes.clear();
			JSONArray array = json.optJSONArray("quotes");
			for (int i = 0; array != null && i < array.length(); i++) {
				ExternalInfo quote = new ExternalInfo();
				quote.parse(array.optJSONObject(i));
				quotes.add(quote);
			}
		}

		public String getTitle() {
			return title;
		}

		public String getPrice() {
			return price;
		}

		public String getAdditionalInfo() {
			return additionalInfo;
		}

		public int getQuoteCount() {
			return quotes.size();
		}

		public ExternalInfo getQuote(int index) {
			return quotes.get(index);
		}
	}
}
