package com.telralor.game.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/** Small view helpers. */
public class ViewUtil {
	/** Hides the soft keyboard of the view's window; clearFocus also takes the focus away. */
	public static void hideKeyboard(View view, boolean clearFocus) {
		InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			// Flags 0 hide the keyboard whether it was opened by the user or implicitly.
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
		if (clearFocus) {
			view.clearFocus();
		}
	}
}
