/*
 * Gives the layout a white background whose corner radius is 8 dp, converted to pixels with the
 * display density. At a density of 2 that is 16 px.
 */
package com.telralor.game.ui.component.corners;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/** A LinearLayout drawn on a white background with round corners. */
public class CornersLinearLayout extends LinearLayout {
	public CornersLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(0xffffffff);
		bg.setCornerRadius(8 * context.getResources().getDisplayMetrics().density);
		setBackgroundDrawable(bg);
	}
}
