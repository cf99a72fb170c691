package com.telralor.game.ui.goodslist.condition;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

/** The search conditions of one goods category, put into a panel of the category screen. */
public abstract class SearchConditionView {
	protected abstract View createView(LayoutInflater inflater, LinearLayout parent);

	/**
	 * Each call adds a new view. createView gets parent only for layout params and must not attach
	 * to it.
	 */
	public void inflateInto(LayoutInflater inflater, LinearLayout parent) {
		parent.addView(createView(inflater, parent));
	}
}
