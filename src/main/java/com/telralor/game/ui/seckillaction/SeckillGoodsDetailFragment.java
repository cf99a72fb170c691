/*
 * Shows one product as its title, with a group-buy or flash-sale prefix, and its unit price.
 * setPageInfo accepts the info and stores nothing.
 */
package com.telralor.game.ui.seckillaction;

import com.telralor.game.roots.SimplePage;

/** The detail of a flash-sale or group-buy product. */
public class SeckillGoodsDetailFragment extends SimplePage {
	private SeckillProduct product;
	/**
	 * Chosen by setType, and it defaults to 0 until that is called.
	 */
	private int type;

	public SeckillGoodsDetailFragment() {
		super("商品详情", "");
	}

	public void setProduct(SeckillProduct product) {
		this.product = product;
	}

	public void setPageInfo(SeckillFragment.PageInfo info) {
	}

	public void setType(int type) {
		this.type = type;
	}

	@Override
	protected String getText() {
		// Type 2 shows the group-buy prefix. Every other value, including the default 0, shows the
		// flash-sale prefix.
		return (type == 2 ? "团购: " : "秒杀: ") + product.title + "\n¥" + product.unitPrice;
	}
}
