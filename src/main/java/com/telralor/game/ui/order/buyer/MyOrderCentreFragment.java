package com.telralor.game.ui.order.buyer;

import com.telralor.game.roots.SimplePage;

/** The buyer's order centre, opened on the tab its caller names. */
public class MyOrderCentreFragment extends SimplePage {
	public static final String EXTRA_TAB = "MyOrderCentreFragment_Tab";
	public static final int TAB_WAITING = 1;

	public MyOrderCentreFragment() {
		super("我的订单", "");
	}

	@Override
	protected String getText() {
		// Missing arguments or a missing tab both read as 0. Only TAB_WAITING changes the text;
		// every other value shows all orders.
		int tab = getArguments() == null ? 0 : getArguments().getInt(EXTRA_TAB, 0);
		return tab == TAB_WAITING ? "等待接单的订单" : "全部订单";
	}
}
