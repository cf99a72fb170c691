package com.telralor.game.home.data;

import com.telralor.game.chongnengbase.JsonFields;
import com.telralor.game.master.game.category.CategoryList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.HashMap;

/**
 * The downloaded data of one game: its sale types with how each trades, and its goods categories.
 */
public class ChannelData {
	private final String gameId;
	/**
	 * Null until load succeeds, so getData and getRegions see null before then.
	 */
	JSONObject data;
	private final HashMap<String, GameTypeConfig> types = new HashMap<String, GameTypeConfig>();
	private CategoryList categories;

	public ChannelData(String gameId) {
		this.gameId = gameId;
	}

	/** Reads the game's data file; false when it is missing or not JSON. */
	public boolean load(GameDataItem item, String localJsonPath) {
		// A failed read returns before the types are cleared, so the previous types and categories
		// are kept.
		try {
			data = new JSONObject(GameDataItem.readFile(localJsonPath));
		} catch (IOException | JSONException e) {
			return false;
		}
		types.clear();
		JSONArray array = data.optJSONArray("types");
		// When "types" is missing, the game has no sale types.
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject t = array.optJSONObject(i);
			GameTypeConfig config = new GameTypeConfig();
			config.gameKey = gameId;
			config.typeKey = JsonFields.getString(t, "type_key");
			config.tradeType = JsonFields.getString(t, "trade_type");
			config.accountType = JsonFields.getInt(t, "account_type");
			// A later type with the same type_key replaces the earlier one.
			types.put(config.typeKey, config);
		}
		// Parsed even when "categories" is missing, which gives an empty list.
		categories = CategoryList.parse(gameId, data.optJSONArray("categories"));
		return true;
	}

	public CategoryList getCategories() {
		return categories;
	}

	/** The whole data file (the game's name, camp flag and the buy-info path of each sale type). */
	public JSONObject getData() {
		return data;
	}

	/** Whether a sale type of the game trades accounts (account type 3). */
	public boolean hasAccountType() {
		for (GameTypeConfig config : types.values()) {
			if (config.accountType == 3) {
				return true;
			}
		}
		return false;
	}

	public GameTypeConfig getTypeConfig(String typeKey) {
		return types.get(typeKey);
	}

	/** The game's regions, each {name, servers[]}; null when the data has none. */
	public JSONArray getRegions() {
		return data == null ? null : data.optJSONArray("regions");
	}
}
