package com.telralor.game.master.game.category;

import com.telralor.game.chongnengbase.JsonFields;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The goods categories of one game: a root whose groups (the "group" of each entry of the data
 * file) hold the categories.
 */
public class CategoryList {
	private final GameCategory root = new GameCategory();

	public static CategoryList parse(String gameId, JSONArray array) {
		CategoryList list = new CategoryList();
		list.root.gameId = gameId;
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject json = array.optJSONObject(i);
			list.root.addToGroup(JsonFields.getString(json, "group"), GameCategory.parse(gameId, json));
		}
		return list;
	}

	public GameCategory getRootCategory() {
		return root;
	}
}
