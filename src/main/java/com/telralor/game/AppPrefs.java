package com.telralor.game;

import com.telralor.game.chongnengbase.PrefsCache;

/**
 * The app's persisted key/value settings, kept in one preferences file.
 */
public class AppPrefs {
	private static final String FILE = "app_prefs";

	public static String get(String key) {
		return PrefsCache.getWithExpiry(GameApp.getInstance(), FILE, key, null);
	}

	public static void put(String key, String value) {
		// -1 stores the value with no expiry, as putWithExpiry's comment says.
		putWithExpiry(key, value, -1);
	}

	/** expiry is how many milliseconds from now the value lasts, or -1 for never. */
	public static void putWithExpiry(String key, String value, long expiry) {
		// Every key lives in the one file FILE, so keys must be unique across all callers.
		PrefsCache.saveWithExpiry(GameApp.getInstance(), FILE, key, value, expiry);
	}

	public static void remove(String key) {
		PrefsCache.remove(GameApp.getInstance(), FILE, key);
	}
}
