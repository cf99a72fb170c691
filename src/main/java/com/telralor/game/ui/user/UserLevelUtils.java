package com.telralor.game.ui.user;

/** A user's credit as a level: a kind (heart, diamond, crown) and a count of 1 to 5 icons. */
public class UserLevelUtils {
	public static class UserLevel {
		/** 0 heart, 1 diamond, 2 crown. */
		public int kind;
		public int count;
	}

	/** Every 5 credit points give an icon; 5 icons of a kind make the next kind. */
	public static UserLevel getUserLevel(int credit, boolean seller) {
		UserLevel level = new UserLevel();
		// Negative credit counts as 0. Credit under 5 gives kind 0 and count 0, so the icon count
		// can be 0.
		int icons = Math.max(credit, 0) / 5;
		// Kind stops at crown (2): 25 or more icons, from 125 credit up, all give crowns.
		level.kind = Math.min(icons / 5, 2);
		// For example, credit 37 gives 7 icons, kind 1 (diamond) and count 2. Credit 200 gives 40
		// icons, kind 2 and count min(30, 5) = 5.
		level.count = icons == 0 ? 0 : Math.min(icons - level.kind * 5, 5);
		// At an exact multiple of 5 icons the count would be 0, so it is raised to 1. For example,
		// credit 25 gives 1 diamond, the same as credit 30.
		if (icons > 0 && level.count == 0) {
			level.count = 1;
		}
		return level;
	}

	public static int getIconCount(UserLevel level) {
		return level.count;
	}
}
