package com.telralor.game.ui.main.PaoJieDan;

import com.telralor.game.roots.SimplePage;

/** Picks the game whose jobs to take (Mode_Key 0) or to hand out (1). */
public class SelectGameForPaojieDanFrag extends SimplePage {
	public SelectGameForPaojieDanFrag() {
		super("选择游戏", "");
	}

	@Override
	protected String getText() {
		int mode = getArguments() == null ? 0 : getArguments().getInt("Mode_Key", 0);
		return mode == 0 ? "选择要接单的游戏" : "选择要抛单的游戏";
	}
}
