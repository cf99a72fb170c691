/*
 * Shows the seller's name in player_order_view_info, plus the shop name when it is not empty; an
 * order with no seller hides the view.
 */
package com.telralor.game.ui.user.player;

import android.app.Activity;
import android.widget.LinearLayout;

import com.telralor.game.data.order.OrderInfo;
import com.telralor.game.dd.R;

/** The seller of an order as the player sees it. */
public class PlayerOrderViewHelper {

	public static void bind(Activity activity, LinearLayout layout, OrderInfo order) {
		// webName is read with isEmpty whenever a seller is set, so it must not be null then.
		String text = order.seller == null || order.seller.isEmpty() ? "" : "卖家: " + order.seller
				+ (order.webName.isEmpty() ? "" : "  店铺: " + order.webName);
		OrderRoleBinder.showText(layout, R.id.player_order_view_info, text);
	}
}
