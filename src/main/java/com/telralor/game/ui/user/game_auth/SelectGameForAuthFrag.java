package com.telralor.game.ui.user.game_auth;

import com.telralor.game.roots.SimplePage;

/** 游戏认证. */
public class SelectGameForAuthFrag extends SimplePage {
	public SelectGameForAuthFrag() {
		super("游戏认证", "选择要认证的游戏");
	}
}
