package com.telralor.game.utils;

/**
 * Numbers read from text and money written as text. Text that does not parse gives 0.
 */
public class IntParser {

	public static int toInt(String text) {
		return (int) toDouble(text);
	}

	public static float toFloat(String text) {
		return (float) toDouble(text);
	}

	public static double toDouble(String text) {
		if (text == null) {
			return 0;
		}
		try {
			return Double.parseDouble(text.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** The text cut to max characters, with "..." when it was longer. */
	public static String abbreviate(String text, int max) {
		if (text == null) {
			return "";
		}
		return text.length() <= max ? text : text.substring(0, max) + "...";
	}

	/** -1, 0 or 1, with amounts under half a cent counting as 0. */
	public static int sign(float v) {
		if (v >= 0.005f) {
			return 1;
		}
		return v <= -0.005f ? -1 : 0;
	}
}
