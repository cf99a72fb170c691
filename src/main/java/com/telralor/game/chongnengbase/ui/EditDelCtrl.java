/*
 * Builds an EditText that fills the row, plus a "×" label. A watcher on the field shows the label
 * while there is text and hides it when the text is empty. Tapping the label empties the field,
 * and the same watcher then hides the label.
 */
package com.telralor.game.chongnengbase.ui;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/** A text field with a clear button that shows while there is text; the layout's android:hint is its hint. */
public class EditDelCtrl extends LinearLayout {
	private final EditText edit;
	private final TextView clear;

	public EditDelCtrl(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		edit = new EditText(context);
		edit.setBackgroundColor(0xffffffff);
		// Reads the raw attribute value from the android namespace, so the hint comes straight
		// from the layout. With no attrs there is no hint.
		String hint = attrs == null ? null : attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "hint");
		edit.setHint(hint);
		// Zero width with weight 1 lets the field take all the width the clear button does not
		// use.
		addView(edit, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		clear = new TextView(context);
		clear.setText("×");
		clear.setPadding(16, 8, 16, 8);
		clear.setVisibility(GONE);
		clear.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				edit.setText("");
			}
		});
		addView(clear);
		addTextWatcher(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				clear.setVisibility(s.length() > 0 ? VISIBLE : GONE);
			}
		});
	}

	/**
	 * Watchers added here see every change, including the clear button's, alongside the built-in
	 * watcher.
	 */
	public void addTextWatcher(TextWatcher watcher) {
		edit.addTextChangedListener(watcher);
	}

	public void setText(String text) {
		edit.setText(text);
	}

	public CharSequence getText() {
		return edit.getText();
	}
}
