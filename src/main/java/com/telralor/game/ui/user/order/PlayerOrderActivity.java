package com.telralor.game.ui.user.order;

import android.os.Bundle;

import com.telralor.game.roots.SimplePage;
import com.telralor.game.roots.TitlebarActivityRoot;

/** 我的订单. */
public class PlayerOrderActivity extends TitlebarActivityRoot {

	@Override
	protected void initContent(Bundle savedInstanceState) {
		SimplePage.show(this, "我的订单", "订单类别 " + getIntent().getIntExtra("pagetype", 0));
	}
}
