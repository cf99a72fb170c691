/*
 * Holds one bid and an optional callback for a page. When the page's view is destroyed, the
 * callback first hears the page's class, then SimplePage tears the view down.
 */
package com.telralor.game.ui.main.bid;

import com.telralor.game.master.game.category.GameCategory;
import com.telralor.game.master.goods.GoodsDetail;
import com.telralor.game.master.goods.PageCallback;
import com.telralor.game.roots.SimplePage;

/** A page of one bid; the caller hears when it closes. */
public class BidPage extends SimplePage {
	/**
	 * Subclasses read this in getText, and it stays null until setBid is called.
	 */
	protected GoodsDetail.Bid bid;
	private PageCallback callback;

	public BidPage(String title, String text) {
		super(title, text);
	}

	public void setGameData(GameCategory category) {
	}

	public void setBid(GoodsDetail.Bid bid) {
		this.bid = bid;
	}

	public void setCallback(PageCallback callback) {
		this.callback = callback;
	}

	@Override
	public void onDestroyView() {
		// With no callback set, teardown goes straight to the superclass.
		if (callback != null) {
			callback.onPageHidden(getClass());
		}
		super.onDestroyView();
	}
}
