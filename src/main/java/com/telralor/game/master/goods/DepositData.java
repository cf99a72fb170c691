package com.telralor.game.master.goods;

import com.telralor.game.chongnengbase.JsonFields;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/** The extra deposits a buyer may add to goods ("deposit_list" of /product/get_product_param). */
public class DepositData {
	public static class DepositItem {
		/** What the buyer pays for it. */
		public float price;
		/** The deposit the seller puts up for it. */
		public int guarantee;
		/** The order price (yuan) below which it cannot be bought. */
		public int minOrderPrice;
	}

	private final ArrayList<DepositItem> items = new ArrayList<DepositItem>();

	/**
	 * Any JSON error empties the whole list rather than keeping the deposits read before it. A
	 * missing "deposit_list" also gives an empty list. Never returns null.
	 */
	public static DepositData parse(String body) {
		DepositData data = new DepositData();
		try {
			JSONArray array = new JSONObject(body).optJSONArray("deposit_list");
			for (int i = 0; array != null && i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				DepositItem item = new DepositItem();
				item.price = JsonFields.getFloat(o, "price");
				item.guarantee = JsonFields.getInt(o, "guarantee");
				item.minOrderPrice = JsonFields.getInt(o, "min_order_price");
				data.items.add(item);
			}
		} catch (JSONException e) {
			data.items.clear();
		}
		return data;
	}

	public int size() {
		return items.size();
	}

	/**
	 * The index runs from 0 to size() - 1, in the order the server sent the deposits.
	 */
	public DepositItem get(int index) {
		return items.get(index);
	}
}
