package com.telralor.game.ui.main.WP;

import com.telralor.game.roots.SimplePage;

/** 限时装备: the plainest screen that opens (the app names it, its content is not held). */
public class TimeEquipResultFragment extends SimplePage {
	public TimeEquipResultFragment() {
		super("限时装备", "限时装备商品");
	}
}
