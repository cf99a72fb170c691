/*
 * A SimplePage whose text is the order title, its progress percentage and one "title: describe"
 * line per item; setOrder must run before getText.
 */
package com.telralor.game.ui.user.player;

import com.telralor.game.data.order.OrderInfo;
import com.telralor.game.roots.SimplePage;

/** The progress and items of a DD order, for its player. */
public class PlayerDDDetailFragment extends SimplePage {
	private OrderInfo order;

	public PlayerDDDetailFragment() {
		super("代练详情", "");
	}

	public void setOrder(OrderInfo order) {
		this.order = order;
	}

	@Override
	protected String getText() {
		StringBuilder text = new StringBuilder(order.title + "\n代练进度: " + order.progress + "%");
		// Items are appended without skipping empty values.
		for (OrderInfo.DdItemInfo item : order.items) {
			text.append('\n').append(item.pidTitle).append(": ").append(item.describe);
		}
		return text.toString();
	}
}
