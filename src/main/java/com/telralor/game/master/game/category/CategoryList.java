package com.telralor.game.master.game.category;

import com.telralor.game.chongnengbase.JsonFields;

import org.json.JSONArray;

import java.util.LinkedHashMap;

/**
 * The goods categories of one game, by category id, and as a root whose groups (the "group" of each
 * entry of the data file) hold the categories.
 */
public class CategoryList {
	/**
	 * A linked map, so the categories keep the order of the data file.
	 */
	private final LinkedHashMap<String, GameCategory> categories = new LinkedHashMap<String, GameCategory>();
	private final GameCategory root = new GameCategory();

	public static CategoryList parse(String gameId, JSONArray array) {
		CategoryList list = new CategoryList();
		list.root.gameId = gameId;
		for (int i = 0; array != null && i < array.length(); i++) {
			GameCategory c = GameCategory.parse(gameId, array.optJSONObject(i));
			// A repeated category_id replaces the earlier entry in the map, but every parsed
			// category is still added to its group.
			list.categories.put(c.categoryId, c);
			list.root.addToGroup(JsonFields.getString(array.optJSONObject(i), "group"), c);
		}
		return list;
	}

	/** The category of that id, or null. */
	public GameCategory getCategory(String key) {
		return categories.get(key);
	}

	public GameCategory getRootCategory() {
		return root;
	}
}
