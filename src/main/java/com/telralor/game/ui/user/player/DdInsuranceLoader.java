package com.telralor.game.ui.user.player;

import android.support.v4.app.Fragment;
import android.widget.LinearLayout;

import com.telralor.game.data.order.OrderInfo;
import com.telralor.game.dd.R;
import com.telralor.game.utils.IntParser;

/** Whether the account of a DD order is insured by the seller's safety deposit. */
public class DdInsuranceLoader {
	private final LinearLayout layout;
	private final OrderInfo order;

	public DdInsuranceLoader(Fragment fragment, LinearLayout layout, OrderInfo order) {
		this.layout = layout;
		this.order = order;
	}

	public void load() {
		// Only a positive sign of depositDdSafe counts as insured. Zero or negative gives the
		// uninsured text.
		OrderRoleBinder.showText(layout, R.id.dd_insurance_info, IntParser.sign(order.depositDdSafe) > 0
				? "账号安全由卖家保证金担保" : "卖家未提供账号安全担保");
	}
}
