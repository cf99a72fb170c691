/*
 * Writes debug log lines under one tag, turns dp into whole pixels, and compares dotted version
 * strings.
 */
package com.telralor.game.util;

import android.content.Context;
import android.util.Log;

import com.telralor.game.utils.IntParser;

/** Logging and small display helpers. */
public class DisplayUtils {

	public static void log(String fmt, Object... args) {
		Log.d("game", String.format(fmt, args));
	}

	public static int dpToPx(Context context, int dp) {
		// Adding 0.5 before the cast rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5,
		// plus 0.5 is 5.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/** Compares dotted versions number by number ("1.10" > "1.9"); null counts as empty. */
	public static int compareVersion(String a, String b) {
		String[] x = a == null || a.isEmpty() ? new String[0] : a.split("\\.");
		String[] y = b == null || b.isEmpty() ? new String[0] : b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			// A missing part counts as 0, so "1.0" equals "1"; a part that does not parse also
			// counts as 0.
			int p = i < x.length ? IntParser.toInt(x[i]) : 0;
			int q = i < y.length ? IntParser.toInt(y[i]) : 0;
			if (p != q) {
				return p < q ? -1 : 1;
			}
		}
		return 0;
	}
}
