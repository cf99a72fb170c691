/*
 * Writes the order's external info entries into the layout's order_extra_info view, one "key:
 * value" line per entry.
 */
package com.telralor.game.ui.user.seller;

import android.widget.LinearLayout;

import com.telralor.game.data.order.OrderInfo;
import com.telralor.game.dd.R;
import com.telralor.game.ui.user.player.OrderRoleBinder;

import org.json.JSONObject;

/** The order's extra fields (external_info) as lines "key: value". */
public class OrderExtraInfoBinder {

	/**
	 * The json argument is not read; the text comes only from the order. With no external info the
	 * text is empty, and trim drops the final newline.
	 */
	public static void bind(LinearLayout layout, JSONObject json, OrderInfo order) {
		StringBuilder text = new StringBuilder();
		for (int i = 0; order.externalInfo != null && i < order.externalInfo.size(); i++) {
			text.append(order.externalInfo.keyAt(i)).append(": ").append(order.externalInfo.valueAt(i, "")).append('\n');
		}
		OrderRoleBinder.showText(layout, R.id.order_extra_info, text.toString().trim());
	}
}
