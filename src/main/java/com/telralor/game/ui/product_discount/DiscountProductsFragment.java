package com.telralor.game.ui.product_discount;

import com.telralor.game.roots.SimplePage;

/** The discounted products; the home page's entry opens listing type 1. */
public class DiscountProductsFragment extends SimplePage {
	public static final String EXTRA_TYPE = "DiscountProductsFragment_Type";

	public DiscountProductsFragment() {
		super("特卖商品", "");
	}

	@Override
	protected String getText() {
		// Type 1 shows today's sales; any other type, including a missing one, shows all of them.
		int type = getArguments() == null ? 0 : getArguments().getInt(EXTRA_TYPE, 0);
		return type == 1 ? "今日特卖商品" : "全部特卖商品";
	}
}
