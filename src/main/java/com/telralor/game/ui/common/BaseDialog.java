/*
 * A Dialog base for subclasses that call finish with OK or CANCEL. The dialog is dismissed first,
 * and only then is the single registered listener, if there is one, told the action.
 */
package com.telralor.game.ui.common;

import android.app.Dialog;
import android.content.Context;

/** A dialog that tells its listener which button closed it. */
public class BaseDialog extends Dialog {
	public enum Action {
		OK, CANCEL
	}

	public interface OnActionListener {
		void onAction(Action action);
	}

	private OnActionListener listener;

	public BaseDialog(Context context) {
		super(context);
	}

	public void setOnActionListener(OnActionListener listener) {
		this.listener = listener;
	}

	protected void finish(Action action) {
		dismiss();
		if (listener != null) {
			listener.onAction(action);
		}
	}
}
