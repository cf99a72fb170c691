/*
 * A fixed page asking the user to choose the game whose bid they join.
 */
package com.telralor.game.ui.main.bid;

import com.telralor.game.roots.SimplePage;

/** 选择游戏. */
public class SelectGameForJoinBidFrag extends SimplePage {
	public SelectGameForJoinBidFrag() {
		super("选择游戏", "选择要参与悬赏的游戏");
	}
}
