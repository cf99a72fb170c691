package com.telralor.game.ui.main.DDTaocan;

import com.telralor.game.roots.SimplePage;

/** 自定义套餐: the plainest screen that opens (the app names it, its content is not held). */
public class DDCustomTaocanListFragment extends SimplePage {
	/**
	 * Title first, then the one line of text the page shows.
	 */
	public DDCustomTaocanListFragment() {
		super("自定义套餐", "按需组合代练套餐");
	}
}
