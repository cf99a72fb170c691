/*
 * A fixed page listing the seller, booster and promoter services to open.
 */
package com.telralor.game.ui.user;

import com.telralor.game.roots.SimplePage;

/** 开通业务. */
public class OpenBussinessFuctionsFrag extends SimplePage {
	public OpenBussinessFuctionsFrag() {
		super("开通业务", "开通卖家、打手和推广员业务");
	}
}
