package com.telralor.game.master.goods;

import com.telralor.game.chongnengbase.JsonFields;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The extra services of DD goods (/product/extra_dd_list), by type: "upspeed" (faster) and
 * "upwins" (a guaranteed win rate).
 */
public class ExtraServiceData {
	public static class ExtraServiceItem {
		public String title = "";
		public String type = "";
		/** A fixed price, or with priceMode 1 a rate of the order price. */
		public float price;
		public int priceMode;
		/** What the seller pays when the service is not achieved. */
		public float compensation;
	}

	private final ArrayList<ExtraServiceItem> items = new ArrayList<ExtraServiceItem>();

	public static ExtraServiceData parse(String body) {
		ExtraServiceData data = new ExtraServiceData();
		try {
			JSONArray array = new JSONObject(body).optJSONArray("items");
			for (int i = 0; array != null && i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				ExtraServiceItem item = new ExtraServiceItem();
				item.title = JsonFields.getString(o, "title");
				item.type = JsonFields.getString(o, "type");
				item.price = JsonFields.getFloat(o, "price");
				item.priceMode = JsonFields.getInt(o, "price_mode");
				item.compensation = JsonFields.getFloat(o, "compensation");
				data.items.add(item);
			}
		} catch (JSONException e) {
			data.items.clear();
		}
		return data;
	}

	/**
	 * Builds a new list on each call, keeping the order of the answer. A type that no item has
	 * gives an empty list.
	 */
	public ArrayList<ExtraServiceItem> getItems(String type) {
		ArrayList<ExtraServiceItem> found = new ArrayList<ExtraServiceItem>();
		for (ExtraServiceItem item : items) {
			if (item.type.equals(type)) {
				found.add(item);
			}
		}
		return found;
	}

	public int count(String type) {
		return getItems(type).size();
	}

	/**
	 * The index counts only items of that type. So get("upwins", 0) is the first upwins item,
	 * whatever comes before it.
	 */
	public ExtraServiceItem get(String type, int index) {
		return getItems(type).get(index);
	}

	/**
	 * The price of the service on an order of base: the rate times the base, cut to cents and
	 * rounded up to whole yuan (rate 0.1 on 95.5 gives 10), or the fixed price.
	 */
	public static float calcPrice(ExtraServiceItem item, float base) {
		if (item.priceMode == 1) {
			// Cutting to whole cents first drops float noise below a cent before rounding up. Rate
			// 0.5 on 31 gives 1550 cents, which is 15.5, then 16.
			return (float) Math.ceil((int) (item.price * base * 100.0f) / 100.0);
		}
		return item.price;
	}
}
