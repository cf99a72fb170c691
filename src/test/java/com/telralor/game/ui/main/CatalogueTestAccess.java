package com.telralor.game.ui.main;

/** The catalogue tests' helpers for tests of other packages. */
public class CatalogueTestAccess {
	/**
	 * Lets tests in other packages load a game's catalogue through this package.
	 */
	public static void loadGame(String game) throws Exception {
		CatalogueTest.loadGame(game);
	}
}
