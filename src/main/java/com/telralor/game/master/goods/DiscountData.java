package com.telralor.game.master.goods;

import com.telralor.game.chongnengbase.JsonFields;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The discount tiers of goods ("discount_list" of /product/get_product_param): an order of at least
 * threshold yuan gets amount yuan off. The server sends them by ascending threshold.
 */
public class DiscountData {
	public static class Rule {
		public int threshold;
		public int amount;
	}

	private final ArrayList<Rule> rules = new ArrayList<Rule>();

	/**
	 * A JSON error drops every tier, so callers never see a partial list. Without "discount_list"
	 * there are no tiers. Tiers keep the order the server sends.
	 */
	public static DiscountData parse(String body) {
		DiscountData data = new DiscountData();
		try {
			JSONArray array = new JSONObject(body).optJSONArray("discount_list");
			for (int i = 0; array != null && i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				Rule rule = new Rule();
				rule.threshold = JsonFields.getInt(o, "threshold");
				rule.amount = JsonFields.getInt(o, "amount");
				data.rules.add(rule);
			}
		} catch (JSONException e) {
			data.rules.clear();
		}
		return data;
	}

	public int size() {
		return rules.size();
	}

	public Rule get(int index) {
		return rules.get(index);
	}
}
