package com.telralor.game.ui.main.golden;

import com.telralor.game.roots.SimplePage;
import com.telralor.game.master.game.category.GameCategory;

/** 寻宝: the plainest screen that opens (the app names it, its content is not held). */
public class GoldenFragment extends SimplePage {
	public GoldenFragment() {
		super("寻宝", "");
	}
	private GameCategory category;
	private int startQty;

	/**
	 * Returns this so the call can be chained with the page's creation.
	 */
	public GoldenFragment setGameData(GameCategory category) {
		this.category = category;
		return this;
	}

	public void setStartQty(int qty) {
		startQty = qty;
	}

	/**
	 * Before any setter runs, the name is empty and the quantity is 0.
	 */
	@Override
	protected String getText() {
		return (category == null ? "" : category.name) + " 起售数量: " + startQty;
	}
}
