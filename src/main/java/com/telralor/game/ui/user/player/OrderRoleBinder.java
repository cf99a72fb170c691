package com.telralor.game.ui.user.player;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telralor.game.data.order.OrderInfo;
import com.telralor.game.master.region.RegionUtil;

/** The other party's game role of an order: the seller sees the buyer's, the player the seller's. */
public class OrderRoleBinder {

	/**
	 * A seller sees the buyer's role and region. Any other viewer sees the seller's role.
	 */
	public static void bind(OrderInfo.OrderRole viewer, LinearLayout layout, OrderInfo order) {
		String text = viewer == OrderInfo.OrderRole.EnOrderRole_Seller
				? "买家角色: " + order.buyerInfo.roleName + "\n区服: " + RegionUtil.getRegionText(order.buyerInfo)
				: "卖家角色: " + order.sellerRole;
		showText(layout, com.telralor.game.dd.R.id.order_role_info, text);
	}

	/** Shows text in the TextView id of root; an empty text hides it. */
	public static void showText(View root, int id, CharSequence text) {
		TextView view = (TextView) root.findViewById(id);
		if (view != null) {
			view.setText(text);
			// Hiding follows the text alone, so callers pass "" to hide. A missing view is
			// ignored.
			view.setVisibility(text == null || text.length() == 0 ? View.GONE : View.VISIBLE);
		}
	}
}
