/*
 * Shows the game name in order_contact_info and, when asked, a line pointing to order messages for
 * reaching the buyer.
 */
package com.telralor.game.ui.user.player;

import android.support.v4.app.Fragment;
import android.widget.LinearLayout;

import com.telralor.game.core.product.ProductInfo;
import com.telralor.game.data.order.OrderInfo;
import com.telralor.game.dd.R;

/** The game of an order, and the buyer's contact once the order is paid. */
public class OrderContactBinder {

	public static void bind(Fragment fragment, LinearLayout layout, Object unused, ProductInfo.GameInfo game, boolean showContact) {
		// Passes state 0 and an unknown identity, so this form never adds the contact line.
		bind(fragment, layout, unused, game, showContact, 0, OrderInfo.IdentityType.EnIdentity_Unkonwn);
	}

	public static void bind(Fragment fragment, LinearLayout layout, Object unused, ProductInfo.GameInfo game, boolean showContact,
			int state, OrderInfo.IdentityType identity) {
		// The contact line needs all three: showContact, a state of at least STATE_PAID, and a
		// known identity.
		OrderRoleBinder.showText(layout, R.id.order_contact_info, "游戏: " + game.name + (showContact && state >= OrderInfo.STATE_PAID
				&& identity != OrderInfo.IdentityType.EnIdentity_Unkonwn ? "\n联系买家: 请通过订单消息联系" : ""));
	}
}
