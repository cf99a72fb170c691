/*
 * Shows the LoadingDialog with its standard loading text over the given activity, or dismisses it.
 */
package com.telralor.game.ui.main;

import android.app.Activity;

import com.telralor.game.chongnengbase.LoadingDialog;

/** The loading overlay of an activity. */
public class LoadingHelper {
	private final Activity activity;

	public LoadingHelper(Activity activity) {
		this.activity = activity;
	}

	public void showLoading(boolean show, boolean cancelable) {
		if (show) {
			LoadingDialog.show(activity, LoadingDialog.LOADING_TEXT);
		} else {
			LoadingDialog.dismiss();
		}
	}
}
