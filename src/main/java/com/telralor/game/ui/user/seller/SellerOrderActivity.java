package com.telralor.game.ui.user.seller;

import android.os.Bundle;

import com.telralor.game.roots.SimplePage;
import com.telralor.game.roots.TitlebarActivityRoot;

/** 卖家订单. */
public class SellerOrderActivity extends TitlebarActivityRoot {

	@Override
	protected void initContent(Bundle savedInstanceState) {
		SimplePage.show(this, "卖家订单", "订单类别 " + getIntent().getIntExtra("pagetype", 0));
	}
}
