package com.telralor.game.master.text;

import java.util.ArrayList;

/** Joins texts with spaces, leaving out empty ones. */
public class TextJoiner {
	public static String join(ArrayList<String> texts) {
		StringBuilder sb = new StringBuilder();
		for (String t : texts) {
			// Null and empty texts are skipped with no doubled spaces: ["a", "", null, "b"] gives
			// "a b".
			if (t != null && t.length() > 0) {
				sb.append(sb.length() > 0 ? " " : "").append(t);
			}
		}
		return sb.toString();
	}
}
