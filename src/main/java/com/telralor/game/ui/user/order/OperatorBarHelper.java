/*
 * Tracks the buttons it adds to a bar, so reset can remove exactly those and leave the bar's other
 * views in place.
 */
package com.telralor.game.ui.user.order;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/** The buttons that the order detail adds to its operator bar. */
public class OperatorBarHelper {
	/**
	 * Holds only buttons made by addButton and not yet removed.
	 */
	private final List<Button> buttons = new ArrayList<Button>();

	public void reset(LinearLayout bar) {
		for (Button button : buttons) {
			bar.removeView(button);
		}
		buttons.clear();
	}

	public Button addButton(LinearLayout bar, String title, View.OnClickListener listener) {
		Button button = new Button(bar.getContext());
		// Each button gets a freshly generated id, which the caller can later pass to
		// removeButton.
		button.setId(View.generateViewId());
		button.setText(title);
		button.setOnClickListener(listener);
		bar.addView(button);
		buttons.add(button);
		return button;
	}

	public void removeButton(LinearLayout bar, int id) {
		// An id that is not found in the bar is ignored.
		View button = bar.findViewById(id);
		if (button != null) {
			bar.removeView(button);
			// Dropping it from the list too means a later reset will not try to remove it again.
			buttons.remove(button);
		}
	}
}
