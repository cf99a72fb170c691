/*
 * Gives SimplePage the title 领券中心 and a fixed no-coupons message.
 */
package com.telralor.game.ui.faxian;

import com.telralor.game.roots.SimplePage;

/** 领券中心. */
public class CouponClaimFragment extends SimplePage {
	public CouponClaimFragment() {
		super("领券中心", "暂无可领取的优惠券");
	}
}
