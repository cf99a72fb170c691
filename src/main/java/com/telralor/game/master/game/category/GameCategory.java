package com.telralor.game.master.game.category;

/** One category of a game's goods. */
public class GameCategory {
	public String gameId = "";
	public String categoryId = "";
	public String name = "";

	/** The sale types of goods and orders. */
	public static class SaleType {
		public static final int SaleType_Normal = 0;
		public static final int SaleType_DD = 1;
		public static final int SaleType_CDKey = 2;
	}
}
