package com.telralor.game.ui.user.seller.ordermage;

import android.support.v4.app.Fragment;
import android.widget.LinearLayout;

import com.telralor.game.data.order.OrderInfo;
import com.telralor.game.dd.R;
import com.telralor.game.ui.user.player.OrderRoleBinder;
import com.telralor.game.utils.IntParser;

/** Who handles the order: a studio member it was distributed to, or the account it was subcontracted to. */
public class DealingInfoBinder {
	private final LinearLayout layout;
	private final OrderInfo order;

	/**
	 * fragment is not kept.
	 */
	public DealingInfoBinder(Fragment fragment, LinearLayout layout, OrderInfo order) {
		this.layout = layout;
		this.order = order;
	}

	public void bind() {
		String text = "";
		// dealType 1 means distributed to a studio member; 2 means subcontracted. Any other type
		// shows empty text.
		if (order.dealType == 1) {
			text = "已分派给: " + order.dealPersonName;
		} else if (order.dealType == 2) {
			text = "已转包给: " + order.subcontractUserId + "  转包价: " + IntParser.format(order.subcontractIncome) + "元";
		}
		OrderRoleBinder.showText(layout, R.id.order_dealing_info, text);
	}
}
