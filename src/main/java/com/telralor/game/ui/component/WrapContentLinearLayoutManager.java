package com.telralor.game.ui.component;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/** A linear layout manager for lists that are as tall as their content. */
public class WrapContentLinearLayoutManager extends LinearLayoutManager {

	public WrapContentLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
		// Adds no behaviour; orientation and reverseLayout mean what they do in
		// LinearLayoutManager.
		super(context, orientation, reverseLayout);
	}
}
