package com.telralor.game.ui.user.order;

import android.support.v4.app.Fragment;

import com.telralor.game.roots.TitlebarActivityRoot;

/** The buyer's orders, opened on the tab "pagetype" (0 to 3). */
public class PlayerOrderActivity extends TitlebarActivityRoot {

	/**
	 * PlayerOrderListFgt reads "pagetype" from this activity's intent.
	 */
	@Override
	protected Fragment createFragment() {
		return new PlayerOrderListFgt();
	}
}
