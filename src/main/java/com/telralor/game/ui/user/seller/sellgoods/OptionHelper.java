package com.telralor.game.ui.user.seller.sellgoods;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

/**
 * One option of a sell form: a check box in a row and a panel of its details. Checking opens the
 * panel, a tap on the row opens or closes it; the listener hears every change of the check.
 */
public class OptionHelper {

	public interface OnCheckChangeListener {
		void onCheckChanged(Object sender, boolean checked);
	}

	protected final CheckBox check;
	protected final View panel;
	private OnCheckChangeListener listener;

	public OptionHelper(View root, int rowId, int checkId, int panelId) {
		check = (CheckBox) root.findViewById(checkId);
		panel = root.findViewById(panelId);
		check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton button, boolean on) {
				// Checking opens the panel and unchecking closes it. A setChecked call from code
				// does the same and also reaches the listener.
				setExpanded(on);
				if (listener != null) {
					listener.onCheckChanged(OptionHelper.this, on);
				}
			}
		});
		root.findViewById(rowId).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap on the row only shows or hides the panel; the check stays as it is.
				setExpanded(panel.getVisibility() != View.VISIBLE);
			}
		});
	}

	/** Whether the user may change the check. */
	public void setAvailable(boolean available) {
		// A disabled box can still be set through setChecked.
		check.setEnabled(available);
	}

	public void setChecked(boolean checked) {
		check.setChecked(checked);
	}

	public boolean isChecked() {
		return check.isChecked();
	}

	public void setExpanded(boolean expanded) {
		panel.setVisibility(expanded ? View.VISIBLE : View.GONE);
	}

	public void setOnCheckChangeListener(OnCheckChangeListener listener) {
		this.listener = listener;
	}
}
