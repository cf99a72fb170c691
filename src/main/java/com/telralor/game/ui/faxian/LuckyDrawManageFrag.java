/*
 * Gives SimplePage the title 幸运大抽奖 and a fixed not-started message.
 */
package com.telralor.game.ui.faxian;

import com.telralor.game.roots.SimplePage;

/** 幸运大抽奖. */
public class LuckyDrawManageFrag extends SimplePage {
	public LuckyDrawManageFrag() {
		super("幸运大抽奖", "抽奖活动暂未开始");
	}
}
