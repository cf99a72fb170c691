package com.telralor.game.master.game.category;

import org.json.JSONArray;

import java.util.LinkedHashMap;

/** The goods categories of one game, by category id. */
public class CategoryList {
	private final LinkedHashMap<String, GameCategory> categories = new LinkedHashMap<String, GameCategory>();

	public static CategoryList parse(String gameId, JSONArray array) {
		CategoryList list = new CategoryList();
		for (int i = 0; array != null && i < array.length(); i++) {
			GameCategory c = GameCategory.parse(gameId, array.optJSONObject(i));
			list.categories.put(c.categoryId, c);
		}
		return list;
	}

	/** The category of that id, or null. */
	public GameCategory getCategory(String key) {
		return categories.get(key);
	}
}
