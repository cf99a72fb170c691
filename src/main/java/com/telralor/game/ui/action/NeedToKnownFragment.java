package com.telralor.game.ui.action;

import com.telralor.game.roots.SimplePage;

/** The rules of the reward lottery for players. */
public class NeedToKnownFragment extends SimplePage {
	/**
	 * Fragments need a public no-argument constructor so the system can re-create them.
	 */
	public NeedToKnownFragment() {
		super("玩家须知", "每个订单可领取一次福利。自选号码需选择6个红球和1个蓝球，领取后不可更改。");
	}
}
