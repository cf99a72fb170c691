/*
 * Builds a fresh platform AlertDialog on every show call. It has the message, a fixed "取消"
 * negative button and a positive button whose text defaults to "确定" and can be replaced before
 * showing. Each button reports to the listener, which may be null.
 */
package com.telralor.game.ui.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/** A message with "取消" and "确定"; the listener hears which one was pressed. */
public class ConfirmDialog {
	public interface ConfirmDialogListener {
		void onConfirm();

		void onCancel();
	}

	private final Context context;
	private final String message;
	private final ConfirmDialogListener listener;
	private String confirmText = "确定";

	public ConfirmDialog(Context context, String message, ConfirmDialogListener listener) {
		this.context = context;
		this.message = message;
		this.listener = listener;
	}

	public void setConfirmText(String text) {
		this.confirmText = text;
	}

	/**
	 * The anchor view is not used. setConfirmText affects only dialogs shown after it is called,
	 * because the text is read here when the builder is made.
	 */
	public void show(View anchor) {
		new AlertDialog.Builder(context).setMessage(message)
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (listener != null) {
							listener.onCancel();
						}
					}
				})
				.setPositiveButton(confirmText, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (listener != null) {
							listener.onConfirm();
						}
					}
				}).show();
	}
}
