package com.telralor.game.ui.user.seller;

import com.telralor.game.data.order.OrderInfo;
import com.telralor.game.roots.SimplePage;

/** The job of a DD order, for the seller or worker doing it. */
public class SellerDDDetailFragment extends SimplePage {
	private final OrderInfo order;

	public SellerDDDetailFragment(OrderInfo order) {
		// The text is empty here because getText builds it from the order.
		super("代练详情", "");
		this.order = order;
	}

	@Override
	protected String getText() {
		// The content line is left out when the order's content is null or empty.
		return order.title + "\n订单号: " + order.orderNo + "\n买家角色: " + order.buyerInfo.roleName
				+ (order.content == null || order.content.isEmpty() ? "" : "\n代练内容: " + order.content);
	}
}
