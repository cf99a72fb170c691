package com.telralor.game.ui.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;

/** A note that explains a row of a page: a title, the text and a small print line. */
public class HelpPopup {
	public static void show(Activity activity, View anchor, String title, String text, String note) {
		// A null or empty note leaves the text alone; otherwise the note goes on a line of its
		// own.
		String message = note == null || note.length() == 0 ? text : text + "\n" + note;
		new AlertDialog.Builder(activity).setTitle(title).setMessage(message).setPositiveButton("知道了", null).show();
	}
}
