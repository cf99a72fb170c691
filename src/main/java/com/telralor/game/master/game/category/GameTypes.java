package com.telralor.game.master.game.category;

import com.telralor.game.GameApp;
import com.telralor.game.home.data.ChannelData;

import org.json.JSONArray;

/** What kind of game a game is, from its data file. */
public class GameTypes {
	/** Games whose goods are accounts: a sale type of the game trades accounts (account type 3). */
	public static boolean isAccountGame(String gameId) {
		// False until the game's data file is loaded, because the channel data is null before
		// then.
		ChannelData data = GameApp.getGameManager(null).getTagList().getChannelData(gameId);
		return data != null && data.hasAccountType();
	}

	/** Games whose goods name a region and server (the data file lists regions). */
	public static boolean hasServerArea(String gameId) {
		// An empty regions array counts as having no regions.
		JSONArray regions = GameApp.getGameManager(null).getRegions(gameId);
		return regions != null && regions.length() > 0;
	}
}
