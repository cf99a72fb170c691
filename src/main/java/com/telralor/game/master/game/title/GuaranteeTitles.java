package com.telralor.game.master.game.title;

/** The titles of the compensation and guarantee rows of goods. */
public class GuaranteeTitles {
	public static final int TYPE_NORMAL = 0;
	public static final int TYPE_DD = 1;
	public static final int TYPE_GUARANTEE = 2;

	private static final String[] TITLES = {"无货赔付", "延时赔付", "垫付保证金"};

	public static String getTitle(int type) {
		// A type outside 0 to 2 gives an empty title instead of throwing.
		return type >= 0 && type < TITLES.length ? TITLES[type] : "";
	}
}
