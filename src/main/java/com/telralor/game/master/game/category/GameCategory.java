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
	/** The category's settings and its text templates (by key). */
	public JSONObject config = new JSONObject();
	public JSONObject template = new JSONObject();
	public int saleType;
	/** The colour of the category's name ("#RRGGBB", or empty) and "1" for a hot category. */
	public String color = "";
	public String hotFlag = "";
	private final ArrayList<Group> groups = new ArrayList<Group>();

	/** A named group of subcategories. */
	public static class Group {
		public String name = "";
		final ArrayList<GameCategory> categories = new ArrayList<GameCategory>();

		public int getCategoryCount() {
			return categories.size();
		}

		public GameCategory getCategory(int i) {
			return categories.get(i);
		}
	}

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

	/** Reads one entry of the "categories" of a game's data file. */
	public static GameCategory parse(String gameId, JSONObject json) {
		GameCategory c = new GameCategory();
		c.gameId = gameId;
		c.categoryId = JsonFields.getString(json, "category_id");
		c.name = JsonFields.getString(json, "name");
		c.saleType = JsonFields.getInt(json, "sale_type");
		c.color = JsonFields.getString(json, "color");
		c.hotFlag = JsonFields.getString(json, "hot");
		JSONObject cfg = json.optJSONObject("config");
		if (cfg != null) {
			c.config = cfg;
		}
		return c;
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
