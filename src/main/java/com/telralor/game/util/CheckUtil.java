package com.telralor.game.util;

/** Checks of what users type. */
public class CheckUtil {

	/** A mobile phone number: 11 digits starting with 1. */
	public static boolean isValidPhone(String text) {
		// matches needs the whole text to fit, so 12 digits or a leading space fail.
		return text != null && text.matches("1\\d{10}");
	}

	/** An account: a phone number, or 4 to 20 letters, digits or underscores. */
	public static boolean isValidAccount(String text) {
		return text != null && (isValidPhone(text) || text.matches("[A-Za-z0-9_]{4,20}"));
	}
}
