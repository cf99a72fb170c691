package com.telralor.game.master.game.category;

import com.telralor.game.chongnengbase.JsonFields;

import org.json.JSONObject;

import java.util.ArrayList;

/** One category of a game's goods. */
public class GameCategory {
	public String gameId = "";
	public String categoryId = "";
	public String name = "";
	public String categoryType = "";
	/**
	 * One of the SaleType values.
	 */
	public int saleType;
	/** The colour of the category's name ("#RRGGBB", or empty) and "1" for a hot category. */
	public String color = "";
	public String hotFlag = "";
	private final ArrayList<Group> groups = new ArrayList<Group>();
	/** The category's settings and its text templates (by key). */
	public JSONObject config = new JSONObject();
	/**
	 * Never filled by parse, so until it is set, getTemplate returns def for every key.
	 */
	public JSONObject template = new JSONObject();

	/** How goods of a category are sold. */
	public static class SaleType {
		public static final int SaleType_Normal = 0;
		public static final int SaleType_DD = 1;
		public static final int SaleType_CDKey = 2;
	}

	/** A named group of subcategories. */
	public static class Group {
		public String name = "";
		/**
		 * Package-private so that addToGroup can fill it. Readers go through getCategoryCount and
		 * getCategory.
		 */
		final ArrayList<GameCategory> categories = new ArrayList<GameCategory>();

		public int getCategoryCount() {
			return categories.size();
		}

		public GameCategory getCategory(int i) {
			return categories.get(i);
		}
	}

	/** A package (套餐) of a category. */
	public static class Taocan {
		public String id = "";
		public String name = "";
	}

	public String getTemplate(String key, String def) {
		return template.optString(key, def);
	}

	/** Reads one entry of the "categories" of a game's data file. */
	public static GameCategory parse(String gameId, JSONObject json) {
		GameCategory c = new GameCategory();
		c.gameId = gameId;
		c.categoryId = JsonFields.getString(json, "category_id");
		c.name = JsonFields.getString(json, "name");
		c.saleType = JsonFields.getInt(json, "sale_type");
		c.color = JsonFields.getString(json, "color");
		c.hotFlag = JsonFields.getString(json, "hot");
		// A missing "config" keeps the empty object, so every getter returns its default.
		JSONObject cfg = json.optJSONObject("config");
		if (cfg != null) {
			c.config = cfg;
		}
		return c;
	}

	public String getConfig(String key, String def) {
		return JsonFields.getString(config, key, def);
	}

	/**
	 * Only the exact string "1" turns a flag on. A missing key reads as "0".
	 */
	private boolean isOn(String key) {
		return getConfig(key, "0").equals("1");
	}

	/** Goods bought item by item (a count per item, up to getMaxCount). */
	public boolean isCountItem() {
		return isOn("count_item");
	}

	public boolean hasPictures() {
		return isOn("has_pictures");
	}

	/** 2: DD goods bought as one package, without a quantity. */
	public int getDdMode() {
		// 0 when the config has no dd_mode.
		return JsonFields.getInt(config, "dd_mode", 0);
	}

	/** Goods bought as one lot at their single price. */
	public boolean isSingleBuy() {
		return isOn("single_buy");
	}

	public int getMaxCount() {
		// 0 when the config has no max_count.
		return JsonFields.getInt(config, "max_count", 0);
	}

	/** Whether a DD service lets the buyer pick a quantity. */
	public boolean allowNumSelect() {
		return isOn("num_select");
	}

	public boolean showFinishTime() {
		return isOn("show_finish_time");
	}

	/** The stock, rather than the quantity of one lot, is shown. */
	public boolean showStock() {
		return isOn("show_stock");
	}

	/** A game of the QQ platform. */
	public boolean isQQGame() {
		return isOn("qq_game");
	}

	/** The bought quantity stands for the goods' title. */
	public boolean showQtyAsTitle() {
		return isOn("qty_as_title");
	}

	/** The ids of the category's sub-categories (config "sub", comma separated). */
	public int getSubCategoryCount() {
		// For example, "a,b,c" gives 3 and "a,b," gives 2. An empty value gives 0, not the 1 that
		// splitting "" would give.
		String sub = getConfig("sub", "");
		return sub.length() == 0 ? 0 : sub.split(",").length;
	}

	/**
	 * index must be below getSubCategoryCount, or the array access throws.
	 */
	public String getSubCategoryId(int index) {
		return getConfig("sub", "").split(",")[index];
	}

	/** How the category's goods are shown: 0 a goods list, 1 sub-lists, 2 a table, 3 a grid, 4 a table page, 5 packages. */
	public int getUiKind() {
		return JsonFields.getInt(config, "ui_kind", 0);
	}

	/** The category's code (CategoryCodes) names the special screens. */
	public static class CategoryInfo {
		public int code;
	}

	/**
	 * Returns a new object on each call, with code 0 when the config has none.
	 */
	public CategoryInfo getCategoryInfo() {
		CategoryInfo info = new CategoryInfo();
		info.code = JsonFields.getInt(config, "code", 0);
		return info;
	}

	public boolean isCustomTaocan() {
		return isOn("custom_taocan");
	}

	public int getTaocanCount() {
		return JsonFields.getInt(config, "taocan_count", 0);
	}

	/** A kind of goods this version of the app cannot show. */
	public boolean isUnsupported() {
		return isOn("unsupported");
	}

	public boolean isTimeEquip() {
		return isOn("time_equip");
	}

	public boolean isBid() {
		return isOn("bid");
	}

	/** What the user's start and target numbers count (e.g. 胜点). */
	public String getTypeName() {
		// Falls back to the category's name.
		return getConfig("type_name", name);
	}

	public String getUnitName() {
		return getConfig("unit_name", "个");
	}

	/** DD goods of the category may carry the safety badge. */
	public boolean supportsSafety() {
		return isOn("dd_safety");
	}

	public int getGroupCount() {
		return groups.size();
	}

	public Group getGroup(int i) {
		return groups.get(i);
	}

	/** Adds a subcategory to the group of that name (made on first use). */
	void addToGroup(String groupName, GameCategory child) {
		for (Group g : groups) {
			if (g.name.equals(groupName)) {
				g.categories.add(child);
				return;
			}
		}
		Group g = new Group();
		g.name = groupName;
		g.categories.add(child);
		groups.add(g);
	}
}
