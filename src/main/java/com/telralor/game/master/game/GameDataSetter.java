package com.telralor.game.master.game;

import com.telralor.game.master.game.category.GameCategory;

/** A screen that shows one game category; the category screen hands it in. */
public interface GameDataSetter {
	/**
	 * Receives the category to show. isAllowed says whether this screen serves the category's
	 * game.
	 */
	void setGameCategory(GameCategory category);

	/** Whether the screen serves this game. */
	boolean isAllowed(String gameTag);
}
