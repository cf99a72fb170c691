/*
 * Opens a simple page titled 商品管理 with one fixed line of text; it loads nothing.
 */
package com.telralor.game.ui.user.seller;

import android.os.Bundle;

import com.telralor.game.roots.SimplePage;
import com.telralor.game.roots.TitlebarActivityRoot;

/** 商品管理. */
public class ProductManagerActivity extends TitlebarActivityRoot {

	@Override
	protected void initContent(Bundle savedInstanceState) {
		SimplePage.show(this, "商品管理", "在售、已下架和审核中的商品");
	}
}
