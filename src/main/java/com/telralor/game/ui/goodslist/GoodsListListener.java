/*
 * Callbacks a goods list uses: the load result and whether the receiver is still live.
 */
package com.telralor.game.ui.goodslist;

public interface GoodsListListener {
    // 数据加载结果
    void onLoaded(Object sender, boolean success);

    // 控件是否还是有效的
    boolean isActive();
}
