/*
 * A fixed page showing the discount-card title and an empty-list text.
 */
package com.telralor.game.ui.user;

import com.telralor.game.roots.SimplePage;

/** 我的优惠卡. */
public class MyDiscountCardsViewPageFgt extends SimplePage {
	public MyDiscountCardsViewPageFgt() {
		super("我的优惠卡", "暂无优惠卡");
	}
}
