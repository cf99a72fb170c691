/*
 * A static simple page with the 开通卖家 title and one fixed line of text.
 */
package com.telralor.game.ui.user.seller;

import com.telralor.game.roots.SimplePage;

/** 开通卖家. */
public class OpenSellerFragment extends SimplePage {
	public OpenSellerFragment() {
		super("开通卖家", "开通卖家后即可发布商品");
	}
}
