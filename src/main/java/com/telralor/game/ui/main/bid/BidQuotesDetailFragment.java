package com.telralor.game.ui.main.bid;

import com.telralor.game.master.goods.GoodsDetail;

/** 报价详情: the plainest screen that opens (the app names it, its content is not held). */
public class BidQuotesDetailFragment extends BidPage {
	public BidQuotesDetailFragment() {
		super("报价详情", "暂无报价");
	}

	@Override
	protected String getText() {
		return bid == null ? super.getText() : bid.getTitle() + "\n悬赏价: " + bid.getPrice() + "\n" + describe(bid);
	}

	/** The quotes on the bid, one a line. */
	private static String describe(GoodsDetail.Bid bid) {
		StringBuilder text = new StringBuilder(bid.getQuoteCount() + "个报价");
		for (int i = 0; i < bid.getQuoteCount(); i++) {
			// A quote with no nickname shows an empty name, and one with no price shows 0.
			text.append("\n").append(bid.getQuote(i).getString("nickname", "")).append(": ")
					.append(bid.getQuote(i).getString("quote_price", "0")).append("元");
		}
		return text.toString();
	}
}
