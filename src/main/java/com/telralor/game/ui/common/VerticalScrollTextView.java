/*
 * Cycles through its own copy of a list of lines, using the view's message queue. setList shows
 * the first line, startScroll starts a step that repeats every 3 s, and detaching from the window
 * cancels it.
 */
package com.telralor.game.ui.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.ArrayList;

/** Shows a list of notices one line at a time, moving on every 3 s. */
public class VerticalScrollTextView extends TextView {
	private final ArrayList<String> lines = new ArrayList<String>();
	private int index;
	private final Runnable next = new Runnable() {
		@Override
		public void run() {
			if (!lines.isEmpty()) {
				// Wraps to the first line after the last. With three lines the index runs 0, 1, 2,
				// 0. The step is posted again even when the list is empty.
				index = (index + 1) % lines.size();
				setText(lines.get(index));
			}
			postDelayed(this, 3000);
		}
	};

	public VerticalScrollTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setList(ArrayList<String> list) {
		lines.clear();
		lines.addAll(list);
		index = 0;
		setText(lines.isEmpty() ? "" : lines.get(0));
	}

	public void startScroll() {
		removeCallbacks(next);
		postDelayed(next, 3000);
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(next);
		super.onDetachedFromWindow();
	}
}
