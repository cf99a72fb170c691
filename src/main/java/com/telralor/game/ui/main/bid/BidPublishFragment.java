package com.telralor.game.ui.main.bid;

import com.telralor.game.roots.SimplePage;
import com.telralor.game.master.game.category.GameCategory;
import com.telralor.game.master.goods.GoodsDetail;
import com.telralor.game.master.goods.PageCallback;

/** 发布悬赏: the plainest screen that opens (the app names it, its content is not held). */
public class BidPublishFragment extends SimplePage {
	public BidPublishFragment() {
		super("发布悬赏", "填写悬赏内容");
	}
	private GoodsDetail.Bid bid;
	private PageCallback callback;

	public void setGameData(GameCategory category) {
	}

	public void setBid(GoodsDetail.Bid bid) {
		this.bid = bid;
	}

	public void setCallback(PageCallback callback) {
		this.callback = callback;
	}

	@Override
	protected String getText() {
		return bid == null ? super.getText() : bid.getTitle() + "\n悬赏价: " + bid.getPrice() + "\n" + describe(bid);
	}

	@Override
	public void onDestroyView() {
		if (callback != null) {
			callback.onPageHidden(getClass());
		}
		super.onDestroyView();
	}

	private static String describe(GoodsDetail.Bid bid) {
		return bid.summary;
	}
}
