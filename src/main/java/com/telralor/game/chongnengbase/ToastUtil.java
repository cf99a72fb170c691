package com.telralor.game.chongnengbase;

import android.content.Context;
import android.widget.Toast;

/** A short message at the bottom of the screen. */
public class ToastUtil {

	public static void show(Context context, String text) {
		// A null context is ignored, so callers need no check of their own.
		if (context != null) {
			Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
		}
	}
}
