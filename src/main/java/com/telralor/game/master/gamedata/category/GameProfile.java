package com.telralor.game.master.gamedata.category;

import com.telralor.game.chongnengbase.JsonFields;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/** What a game's data file says about the game itself: its ranks (段位). */
public class GameProfile {
	private final DuanweiInfo duanwei = new DuanweiInfo();

	public GameProfile(JSONArray ranks) {
		// A null array gives no ranks.
		for (int i = 0; ranks != null && i < ranks.length(); i++) {
			JSONObject r = ranks.optJSONObject(i);
			// Names and values are added in pairs, so index i of one list matches index i of the
			// other. A missing field becomes empty.
			duanwei.names.add(JsonFields.getString(r, "name", ""));
			duanwei.values.add(JsonFields.getString(r, "value", ""));
		}
	}

	public DuanweiInfo getDuanweiInfo() {
		return duanwei;
	}

	/** The ranks: their names and the values sent for them. */
	public static class DuanweiInfo {
		private final ArrayList<String> names = new ArrayList<String>();
		private final ArrayList<String> values = new ArrayList<String>();

		public int getCount() {
			return names.size();
		}

		/**
		 * Returns the held lists themselves, so changing them changes the profile.
		 */
		public ArrayList<String> getNames() {
			return names;
		}

		public ArrayList<String> getValues() {
			return values;
		}
	}
}
