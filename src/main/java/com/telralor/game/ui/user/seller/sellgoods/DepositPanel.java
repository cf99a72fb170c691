package com.telralor.game.ui.user.seller.sellgoods;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

/** Whether the deposits of a subcontract are kept (detained) when it is cancelled. */
public class DepositPanel {
	private CheckBox detain;

	/**
	 * panel only gives the context; the box goes into container. bind must come before setDetain
	 * or isDetain.
	 */
	public void bind(ViewGroup panel, ViewGroup container, Object unused) {
		detain = new CheckBox(panel.getContext());
		detain.setText("扣留对方保证金");
		container.addView(detain);
	}

	public void setDetain(boolean value) {
		detain.setChecked(value);
	}

	public boolean isDetain() {
		return detain.isChecked();
	}
}
