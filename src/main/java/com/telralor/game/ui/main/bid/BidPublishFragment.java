package com.telralor.game.ui.main.bid;

/** 发布悬赏: the plainest screen that opens (the app names it, its content is not held). */
public class BidPublishFragment extends BidPage {
	public BidPublishFragment() {
		super("发布悬赏", "填写悬赏内容");
	}

	/**
	 * Until a bid is set, the page shows the hint text given to the constructor.
	 */
	@Override
	protected String getText() {
		return bid == null ? super.getText() : bid.getTitle() + "\n悬赏价: " + bid.getPrice() + "\n" + bid.summary;
	}
}
