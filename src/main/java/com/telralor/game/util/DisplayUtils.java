package com.telralor.game.util;

import android.util.Log;

/** Logging and small display helpers. */
public class DisplayUtils {

	public static void log(String fmt, Object... args) {
		Log.d("game", String.format(fmt, args));
	}
}
