package com.telralor.game.ui.user;

import com.telralor.game.roots.SimplePage;

/** How to reach customer service. */
public class CustomerServicerFragment extends SimplePage {
	/**
	 * Fixed page: the service hours and instructions are constant text.
	 */
	public CustomerServicerFragment() {
		super("联系客服", "客服在线时间 9:00-19:00，请在订单页面发起一对一服务。");
	}
}
