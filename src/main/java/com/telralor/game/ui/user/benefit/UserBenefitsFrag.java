package com.telralor.game.ui.user.benefit;

import com.telralor.game.roots.SimplePage;

/** 我的福利. */
public class UserBenefitsFrag extends SimplePage {
	public UserBenefitsFrag() {
		super("我的福利", "下单即可领取福利");
	}
}
