/*
 * Shows the order's introduce text, with a label, in dd_require_tv.
 */
package com.telralor.game.ui.user.player;

import android.support.v4.app.Fragment;
import android.widget.LinearLayout;

import com.telralor.game.data.order.OrderInfo;
import com.telralor.game.dd.R;

/** The buyer's requirements of a DD order. */
public class DdRequireHelper {
	private final LinearLayout layout;
	private final OrderInfo order;

	public DdRequireHelper(Fragment fragment, LinearLayout layout, OrderInfo order, boolean editable) {
		this.layout = layout;
		this.order = order;
	}

	public void bind() {
		// Only a null introduce hides the view; an empty string still shows the bare label.
		OrderRoleBinder.showText(layout, R.id.dd_require_tv, order.introduce == null ? "" : "代练要求: " + order.introduce);
	}
}
