package com.telralor.game.ui.buy;

/** Hears the coupons picked for an order and their summed discount (null ids: none). */
public interface CouponSelectionListener {
	/**
	 * The discount is for all ids together, not for each one.
	 */
	void onCouponsApplied(String[] ids, float discount);
}
