package com.telralor.game.ui.user.seller.sellgoods;

import android.os.Bundle;

import com.telralor.game.roots.SimplePage;
import com.telralor.game.roots.TitlebarActivityRoot;

/** 发布商品. */
public class CreateSellerProductActivity extends TitlebarActivityRoot {

	@Override
	protected void initContent(Bundle savedInstanceState) {
		SimplePage.show(this, "发布商品", "选择游戏与商品类别");
	}
}
