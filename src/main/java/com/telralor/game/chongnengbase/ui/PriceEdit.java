package com.telralor.game.chongnengbase.ui;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.EditText;

/** A field for money: digits with at most two decimals. */
public class PriceEdit extends EditText {

	public PriceEdit(Context context, AttributeSet attrs) {
		super(context, attrs);
		setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		setFilters(new InputFilter[] {new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end)
						+ dest.subSequence(dend, dest.length());
				return result.matches("\\d*(\\.\\d{0,2})?") ? null : "";
			}
		}});
	}
}
