/*
 * Lists each extra service of the order as "title: cost元" on its own line in dd_extra_info.
 */
package com.telralor.game.ui.user.player;

import android.widget.LinearLayout;

import com.telralor.game.data.order.OrderInfo;
import com.telralor.game.dd.R;

/** The extra DD services bought with an order. */
public class DdExtraInfoBinder {

	public static void bind(LinearLayout layout, OrderInfo order) {
		StringBuilder text = new StringBuilder();
		for (OrderInfo.ExtraDdInfo extra : order.extraDdList) {
			text.append(extra.extraTitle).append(": ").append(extra.extraCost).append("元\n");
		}
		// trim drops the last newline; with no extras the text is empty and the view is hidden.
		OrderRoleBinder.showText(layout, R.id.dd_extra_info, text.toString().trim());
	}
}
