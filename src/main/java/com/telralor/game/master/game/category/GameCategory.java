package com.telralor.game.master.game.category;

/** One category of a game's goods. */
public class GameCategory {
	public String gameId = "";
	public String categoryId = "";
	public String name = "";
}
