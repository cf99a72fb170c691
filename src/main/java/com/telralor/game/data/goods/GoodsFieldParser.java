/*
 * Copies the goods fields shared by all rows from one JSON row onto a GoodsBase, with an empty
 * string for each missing key; the DD deposit and order-text fields are left untouched.
 */
package com.telralor.game.data.goods;

import com.telralor.game.chongnengbase.JsonFields;

import org.json.JSONObject;

/** Fills the fields every goods row shares from its JSON. */
public class GoodsFieldParser {
	public static void parse(JSONObject json, String gameName, String category, GoodsBase goods) {
		goods.dbno = JsonFields.getString(json, "dbno", "");
		goods.title = JsonFields.getString(json, "title", "");
		// The game and category fall back to the caller's values when the row lacks them, and a
		// null argument becomes an empty string.
		goods.gameId = JsonFields.getString(json, "game", gameName == null ? "" : gameName);
		goods.category = JsonFields.getString(json, "category", category == null ? "" : category);
		goods.priceText = JsonFields.getString(json, "price", "");
		goods.sellerQq = JsonFields.getString(json, "seller_qq", "");
		goods.sellerWeixin = JsonFields.getString(json, "seller_weixin", "");
		goods.sellerServer = JsonFields.getString(json, "seller_server", "");
		goods.sellerRegion = JsonFields.getString(json, "seller_region", "");
	}
}
