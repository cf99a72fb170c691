package com.telralor.game.master.game.category;

/** Codes of the categories that have a screen of their own. */
public class CategoryCodes {
	/**
	 * These are the values of a category's config "code". getCategoryInfo gives 0 when a category
	 * has no code.
	 */
	public static final int SEARCH_GOLDEN = 1;
	public static final int BID_TASK = 2;
	public static final int CD_KEY = 3;
	public static final int DISCOUNT_PRODUCTS = 4;
	public static final int JIN_TUAN = 5;
	public static final int PAO_DAN = 6;
}
