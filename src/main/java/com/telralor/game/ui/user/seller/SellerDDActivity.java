package com.telralor.game.ui.user.seller;

import android.os.Bundle;

import com.telralor.game.roots.SimplePage;
import com.telralor.game.roots.TitlebarActivityRoot;

/** 代练订单. */
public class SellerDDActivity extends TitlebarActivityRoot {

	@Override
	protected void initContent(Bundle savedInstanceState) {
		SimplePage.show(this, "代练订单", "订单类别 " + getIntent().getIntExtra("pagetype", 0));
	}
}
