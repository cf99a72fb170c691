package com.telralor.game.ui.main.PaoJieDan;

import com.telralor.game.roots.SimplePage;

/** 炮弹接单: the plainest screen that opens (the app names it, its content is not held). */
public class MyAllPaoDanGoodsView extends SimplePage {
	public MyAllPaoDanGoodsView() {
		super("炮弹接单", "炮弹接单商品");
	}
}
