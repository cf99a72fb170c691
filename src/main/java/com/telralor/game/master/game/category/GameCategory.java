package com.telralor.game.master.game.category;

import org.json.JSONObject;

/** One category of a game's goods. */
public class GameCategory {
	public String gameId = "";
	public String categoryId = "";
	public String name = "";
	public String categoryType = "";
	/** The category's settings and its text templates (by key). */
	public JSONObject config = new JSONObject();
	public JSONObject template = new JSONObject();

	/** How goods of a category are sold. */
	public static class SaleType {
		public static final int SaleType_Normal = 0;
		public static final int SaleType_DD = 1;
		public static final int SaleType_CDKey = 2;
	}

	/** A package (套餐) of a category. */
	public static class Taocan {
		public String id = "";
		public String name = "";
	}

	public String getConfig(String key, String def) {
		return config.optString(key, def);
	}

	public String getTemplate(String key, String def) {
		return template.optString(key, def);
	}
}
