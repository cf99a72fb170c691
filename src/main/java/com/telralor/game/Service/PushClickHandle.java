package com.telralor.game.Service;

import android.app.Activity;

import com.telralor.game.ui.common.ConfirmDialog;
import com.telralor.game.util.BrowserOpener;

/** Shows a push or site message; a link in it opens in the browser when confirmed. */
public class PushClickHandle {

	public static void handle(final Activity activity, String title, final String content) {
		final boolean link = content.startsWith("http://") || content.startsWith("https://");
		// An empty title leaves just the content. title must not be null.
		String message = title.length() > 0 ? title + "\n" + content : content;
		new ConfirmDialog(activity, message, new ConfirmDialog.ConfirmDialogListener() {
			@Override
			public void onConfirm() {
				if (link) {
					BrowserOpener.open(activity, null, content);
				}
			}

			@Override
			public void onCancel() {
			}
		}).show(null);
	}
}
