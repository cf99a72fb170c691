package com.telralor.game.master.goods;

/** Told when a screen opened over it closes. */
public interface PageCallback {
	String DEFAULT_TITLE = "商品列表";
	String LOADING_TAG = "loading";

	void onPageHidden(Class<?> page);

	/**
	 * Returns true unless a page overrides it to report that it is gone.
	 */
	default boolean isActive() {
		return true;
	}
}
