package com.telralor.game.ui.main.JinTuan;

import com.telralor.game.roots.SimplePage;

/** 进组段位: the plainest screen that opens (the app names it, its content is not held). */
public class JinTuanFgt extends SimplePage {
	/**
	 * Title first, then the one line of text the page shows.
	 */
	public JinTuanFgt() {
		super("进组段位", "进组段位商品");
	}
}
