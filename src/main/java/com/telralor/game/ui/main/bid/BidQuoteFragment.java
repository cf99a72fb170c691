package com.telralor.game.ui.main.bid;

/** A bid and the user's quote on it; the caller hears when it closes. */
public class BidQuoteFragment extends BidPage {
	public BidQuoteFragment() {
		super("报价", "");
	}

	/**
	 * Needs a bid set before the text is built.
	 */
	@Override
	protected String getText() {
		com.telralor.game.util.ExternalInfo quote = MyJoinBidsFrag.findMyQuote(bid);
		// With no quote of the user's, the last line says so; a quote without a price shows 0.
		String mine = quote == null ? "还没有报价" : "我的报价: " + quote.getString("quote_price", "0") + "元";
		return bid.getTitle() + "\n悬赏价: " + bid.getPrice() + "\n" + bid.getAdditionalInfo() + "\n" + mine;
	}
}
