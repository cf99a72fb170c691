/*
 * Gives SimplePage the title 发现 and a fixed coming-soon message.
 */
package com.telralor.game.ui.faxian;

import com.telralor.game.roots.SimplePage;

/** 发现. */
public class FaXianPageFragment extends SimplePage {
	public FaXianPageFragment() {
		super("发现", "更多活动即将上线");
	}
}
