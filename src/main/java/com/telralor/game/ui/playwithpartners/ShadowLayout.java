package com.telralor.game.ui.playwithpartners;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** A frame with a coloured shadow around its child (drawn as its background colour here). */
public class ShadowLayout extends FrameLayout {
	public ShadowLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * The 4dp padding on every side insets the child, so the background colour shows as a border.
	 */
	public ShadowLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// The cast truncates. For example, density 2.0 gives 8px, 1.5 gives 6px and 0.75 gives
		// 3px.
		int pad = (int) (4 * context.getResources().getDisplayMetrics().density);
		setPadding(pad, pad, pad, pad);
	}

	public void setShadowColor(int color) {
		setBackgroundColor(color);
	}
}
