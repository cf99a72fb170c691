/*
 * Builds its layout in code as a vertical stack: the message, a hidden tip line, an OK button and
 * a cancel button. Each button closes the dialog through BaseDialog.finish with its own action.
 * showMessage is the one-call form that hides cancel and shows the dialog at once.
 */
package com.telralor.game.ui.common;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/** A titled message with a tip line, an OK button and, unless single, a cancel button. */
public class MessageDialog extends BaseDialog {
	private final TextView tipView;
	private final Button cancelButton;

	public MessageDialog(Activity activity, String title, String msg, String button) {
		super(activity);
		setTitle(title);
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView msgView = new TextView(activity);
		msgView.setText(msg);
		layout.addView(msgView);
		tipView = new TextView(activity);
		tipView.setVisibility(View.GONE);
		layout.addView(tipView);
		Button okButton = new Button(activity);
		okButton.setId(android.R.id.button1);
		// An empty button label falls back to "确定". A null label throws here, because length() is
		// called on it.
		okButton.setText(button.length() > 0 ? button : "确定");
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish(Action.OK);
			}
		});
		layout.addView(okButton);
		cancelButton = new Button(activity);
		cancelButton.setId(android.R.id.button2);
		cancelButton.setText("取消");
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish(Action.CANCEL);
			}
		});
		layout.addView(cancelButton);
		setContentView(layout);
	}

	public static void showMessage(Activity activity, View anchor, String title, String msg, String button) {
		MessageDialog dialog = new MessageDialog(activity, title, msg, button);
		dialog.showSingleButton();
		dialog.showAt(anchor);
	}

	public void setTip(String tip) {
		tipView.setText(tip);
		// An empty tip hides the line again, so setTip("") clears it. A null tip throws.
		tipView.setVisibility(tip.length() > 0 ? View.VISIBLE : View.GONE);
	}

	public void showSingleButton() {
		cancelButton.setVisibility(View.GONE);
	}

	/**
	 * The anchor is ignored, and the dialog appears wherever the platform places it.
	 */
	public void showAt(View anchor) {
		show();
	}
}
