package com.telralor.game.master.search.condition;

import com.telralor.game.GameApp;
import com.telralor.game.home.data.ChannelData;

import org.json.JSONObject;

/** The search conditions of one game, from its data file ("conditions"). */
public class ListDataHelper {
	public String code = "";
	/**
	 * Never null: it stays an empty object when the game's data has no conditions.
	 */
	public JSONObject data = new JSONObject();

	public interface Store {
		ListDataHelper getCondition(String code, Integer index);
	}

	/** Reads the conditions of a game from its loaded data file; empty when it is not loaded. */
	public static final Store STORE = new Store() {
		@Override
		public ListDataHelper getCondition(String code, Integer index) {
			// Each call builds a new helper; index is not used.
			ListDataHelper helper = new ListDataHelper();
			helper.code = code;
			// A game with no loaded channel data gives an empty result instead of failing.
			ChannelData channel = GameApp.getGameManager(null).getTagList().getChannelData(code);
			JSONObject conditions = channel == null ? null : channel.getData().optJSONObject("conditions");
			if (conditions != null) {
				helper.data = conditions;
			}
			return helper;
		}
	};
}
