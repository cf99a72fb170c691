/*
 * A fixed page inviting the user to promote products for commission.
 */
package com.telralor.game.ui.promotioner;

import com.telralor.game.roots.SimplePage;

/** 推广员. */
public class PromotionerPageFragment extends SimplePage {
	public PromotionerPageFragment() {
		super("推广员", "推广商品，赚取佣金");
	}
}
