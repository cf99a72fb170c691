/*
 * Shows the order's begin date, end date and remaining time as labelled lines in
 * dd_limit_time_info.
 */
package com.telralor.game.ui.user.player;

import android.support.v4.app.Fragment;
import android.widget.LinearLayout;

import com.telralor.game.data.order.OrderInfo;
import com.telralor.game.dd.R;

/** The time limits of a DD order: start, end and the time left. */
public class LimitTimeInfoBinder {
	private final LinearLayout layout;
	private final OrderInfo order;

	public LimitTimeInfoBinder(Fragment fragment, LinearLayout layout, OrderInfo order) {
		this.layout = layout;
		this.order = order;
	}

	public void bind() {
		StringBuilder text = new StringBuilder();
		// DdOrderInfoBinder.append skips null or empty values, so only the known times appear, and
		// none at all hides the view.
		DdOrderInfoBinder.append(text, "开始时间", order.ddBeginDate);
		DdOrderInfoBinder.append(text, "结束时间", order.ddEndDate);
		DdOrderInfoBinder.append(text, "剩余时间", order.ddRemainTime);
		OrderRoleBinder.showText(layout, R.id.dd_limit_time_info, text.toString().trim());
	}
}
