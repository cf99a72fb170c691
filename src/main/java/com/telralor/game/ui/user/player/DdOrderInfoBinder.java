/*
 * Builds labelled lines for the order's content, requirement, promise and each item, and shows
 * them in dd_order_info; the append helper is shared with LimitTimeInfoBinder.
 */
package com.telralor.game.ui.user.player;

import android.widget.LinearLayout;

import com.telralor.game.data.order.OrderInfo;
import com.telralor.game.dd.R;

/** What a DD (代练) order asks for: its content, requirements and promise, and its items. */
public class DdOrderInfoBinder {

	public static void bind(LinearLayout layout, OrderInfo order) {
		StringBuilder text = new StringBuilder();
		append(text, "代练内容", order.content);
		append(text, "代练要求", order.requirement);
		append(text, "承诺", order.promise);
		for (OrderInfo.DdItemInfo item : order.items) {
			append(text, item.pidTitle, item.describe);
		}
		OrderRoleBinder.showText(layout, R.id.dd_order_info, text.toString().trim());
	}

	static void append(StringBuilder text, String label, String value) {
		// Null or empty values add no line, so their labels never show; if every value is empty
		// the trimmed text is empty and the view hides.
		if (value != null && value.length() > 0) {
			text.append(label).append(": ").append(value).append('\n');
		}
	}
}
