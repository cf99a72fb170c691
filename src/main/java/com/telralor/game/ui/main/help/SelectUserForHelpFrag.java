/*
 * A fixed page offering the buyer and seller help choices as text.
 */
package com.telralor.game.ui.main.help;

import com.telralor.game.roots.SimplePage;

/** 帮助中心. */
public class SelectUserForHelpFrag extends SimplePage {
	public SelectUserForHelpFrag() {
		super("帮助中心", "我是买家 / 我是卖家");
	}
}
