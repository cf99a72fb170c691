/*
 * Shows the order's progress as a percentage, followed by a view-details hint, in view_dd_process.
 */
package com.telralor.game.ui.user.player;

import android.support.v4.app.Fragment;
import android.widget.LinearLayout;

import com.telralor.game.data.order.OrderInfo;
import com.telralor.game.dd.R;

/** How far a DD order has got. */
public class DdProcessLoader {
	private final LinearLayout layout;
	private final OrderInfo order;

	public DdProcessLoader(Fragment fragment, LinearLayout layout, OrderInfo order) {
		this.layout = layout;
		this.order = order;
	}

	public void load() {
		// progress is concatenated as it is, so a value of 40 reads "代练进度: 40%  查看详情".
		OrderRoleBinder.showText(layout, R.id.view_dd_process, "代练进度: " + order.progress + "%  查看详情");
	}
}
