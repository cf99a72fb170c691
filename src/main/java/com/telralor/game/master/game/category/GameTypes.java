package com.telralor.game.master.game.category;

import com.telralor.game.GameApp;
import com.telralor.game.home.data.ChannelData;

/** What kind of game a game is, from its data file. */
public class GameTypes {
	/** Games whose goods are accounts: a sale type of the game trades accounts (account type 3). */
	public static boolean isAccountGame(String gameId) {
		ChannelData data = GameApp.getGameManager(null).getTagList().getChannelData(gameId);
		return data != null && data.hasAccountType();
	}
}
