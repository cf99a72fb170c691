package com.telralor.game.ui.user.seller;

import android.support.v4.app.Fragment;

import com.telralor.game.roots.TitlebarActivityRoot;

/** The DD (代练) orders the user works on, opened on the tab "pagetype". */
public class SellerDDActivity extends TitlebarActivityRoot {

	@Override
	protected Fragment createFragment() {
		SellerOrderListFgt list = new SellerOrderListFgt();
		// Without "pagetype" in the intent the list opens on the accept tab. The role is always
		// worker.
		list.setSelectedTab(getIntent().getIntExtra(SellerOrderListFgt.PAGE_TYPE_KEY, SellerOrderListFgt.TAB_ACCEPT));
		list.setRole(SellerOrderListFgt.TYPE_WORKER);
		return list;
	}
}
