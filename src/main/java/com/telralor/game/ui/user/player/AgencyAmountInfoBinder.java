/*
 * Writes an order's price, seller income and deposit as three lines into one text view of the
 * layout, through OrderRoleBinder.showText.
 */
package com.telralor.game.ui.user.player;

import android.support.v4.app.Fragment;
import android.widget.LinearLayout;

import com.telralor.game.data.order.OrderInfo;
import com.telralor.game.dd.R;
import com.telralor.game.utils.IntParser;

/** The money of a DD order: its price, the seller's income and the deposits held. */
public class AgencyAmountInfoBinder {
	private final LinearLayout layout;
	private final OrderInfo order;

	public AgencyAmountInfoBinder(Fragment fragment, LinearLayout layout, OrderInfo order) {
		this.layout = layout;
		this.order = order;
	}

	public void bind() {
		// The deposit line shows the sum of depositComplete and depositDdSafe, so both deposits
		// are reported as one amount.
		OrderRoleBinder.showText(layout, R.id.dd_agency_amount_info, "订单金额: " + IntParser.format(order.price) + "元\n卖家收入: "
				+ IntParser.format(order.sellerIncome) + "元\n保证金: " + IntParser.format(order.depositComplete + order.depositDdSafe) + "元");
	}
}
