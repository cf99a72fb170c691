package com.telralor.game.master.games;

import java.util.HashMap;

/**
 * The game catalogue of the app: which games there are and what they are called.
 */
public class GameManager {
	private final HashMap<String, GameInfo> games = new HashMap<String, GameInfo>();

	public GameInfo getGameInfo(String gameId) {
		return gameId == null ? null : games.get(gameId);
	}

	/** The game's name, or its id when the catalogue does not know it. */
	public String getGameName(String gameId) {
		GameInfo info = getGameInfo(gameId);
		return info != null ? info.name : gameId;
	}

	public static class GameInfo {
		public String id;
		public String name;
	}
}
