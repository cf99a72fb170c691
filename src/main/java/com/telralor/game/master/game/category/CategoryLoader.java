package com.telralor.game.master.game.category;

/** Hears when a game's categories have loaded (GameManager.loadCategories). */
public class CategoryLoader {
	public abstract static class LoadListener {
		public boolean isActive() {
			return true;
		}

		/**
		 * gameId is the game that was asked for. ok is false when its data file failed to load.
		 */
		public abstract void onLoaded(String gameId, boolean ok);
	}
}
