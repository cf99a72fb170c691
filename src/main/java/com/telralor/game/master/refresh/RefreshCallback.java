package com.telralor.game.master.refresh;

/** Asked to load its data again. */
public interface RefreshCallback {
	void onRefresh();

	/**
	 * Does nothing unless overridden, so implementing it is optional.
	 */
	default void onLoadResult(int code) {
	}
}
