package com.telralor.game.ui.main.DDTaocan;

import com.telralor.game.roots.SimplePage;

/** 代练套餐: the plainest screen that opens (the app names it, its content is not held). */
public class DDTaocanListFragment extends SimplePage {
	/**
	 * Title first, then the one line of text the page shows.
	 */
	public DDTaocanListFragment() {
		super("代练套餐", "代练套餐列表");
	}
}
