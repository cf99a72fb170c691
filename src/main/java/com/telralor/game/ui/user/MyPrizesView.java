/*
 * A fixed page showing the prizes title and an empty-list text.
 */
package com.telralor.game.ui.user;

import com.telralor.game.roots.SimplePage;

/** 我的奖品. */
public class MyPrizesView extends SimplePage {
	public MyPrizesView() {
		super("我的奖品", "暂无奖品");
	}
}
