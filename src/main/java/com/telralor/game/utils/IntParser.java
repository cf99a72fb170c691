package com.telralor.game.utils;

/**
 * Numbers read from text and money written as text. Text that does not parse gives 0.
 */
public class IntParser {

	/** Money with two decimals; trimZeros drops a zero fraction ("12.50" stays, "12.00" becomes "12"). */
	public static String format(float v, boolean trimZeros) {
		// Locale.US keeps the decimal point a dot in every device locale. 12.5 gives "12.50".
		String text = String.format(java.util.Locale.US, "%.2f", v);
		if (trimZeros && text.endsWith(".00")) {
			text = text.substring(0, text.length() - 3);
		}
		return text;
	}

	public static String format(String v, boolean trimZeros) {
		return format(toFloat(v), trimZeros);
	}

	public static String format(float v) {
		return format(v, false);
	}

	public static int toInt(String text) {
		// The cast cuts toward zero: "3.9" gives 3 and "-3.9" gives -3. Values beyond the int
		// range clamp to its limits.
		return (int) toDouble(text);
	}

	public static int toInt(float v) {
		return (int) v;
	}

	public static long toLong(String text) {
		return (long) toDouble(text);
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

	/** Money text as whole cents (rounded); text that does not parse gives 0. */
	public static int parseCents(String text) {
		// Rounding rather than cutting keeps "19.99", which is just under 1999 after the multiply,
		// at 1999 cents.
		return (int) Math.round(toDouble(text) * 100);
	}

	public static int parseCents(float v) {
		return (int) Math.round(v * 100.0);
	}

	/** The text cut to max characters, with "..." when it was longer. */
	public static String abbreviate(String text, int max) {
		if (text == null) {
			return "";
		}
		// A longer text comes back max + 3 characters long.
		return text.length() <= max ? text : text.substring(0, max) + "...";
	}

	/** -1, 0 or 1, with amounts under half a cent counting as 0. */
	public static int sign(float v) {
		// 0.004 gives 0 and 0.005 gives 1.
		if (v >= 0.005f) {
			return 1;
		}
		return v <= -0.005f ? -1 : 0;
	}
}
