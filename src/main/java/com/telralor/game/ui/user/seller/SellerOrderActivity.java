/*
 * Opens the order list fragment on the tab and role given in the intent extras. Without those
 * extras it opens on the accept tab with the seller role.
 */
package com.telralor.game.ui.user.seller;

import android.support.v4.app.Fragment;

import com.telralor.game.roots.TitlebarActivityRoot;

/** The seller's (Seller_Identify_Key 0) or worker's (1) orders, opened on the tab "pagetype". */
public class SellerOrderActivity extends TitlebarActivityRoot {

	@Override
	protected Fragment createFragment() {
		SellerOrderListFgt list = new SellerOrderListFgt();
		list.setSelectedTab(getIntent().getIntExtra(SellerOrderListFgt.PAGE_TYPE_KEY, SellerOrderListFgt.TAB_ACCEPT));
		// Unlike SellerDDActivity, which fixes the worker role, this activity takes the role from
		// the intent, so one screen serves both roles.
		list.setRole(getIntent().getIntExtra(SellerOrderListFgt.SELLER_IDENTIFY_KEY, SellerOrderListFgt.TYPE_SELLER));
		return list;
	}
}
