package com.telralor.game.ui.main.bid;

import com.telralor.game.master.game.category.GameCategory;
import com.telralor.game.master.goods.GoodsDetail;
import com.telralor.game.master.goods.PageCallback;
import com.telralor.game.roots.SimplePage;

/** A bid and the user's quote on it; the caller hears when it closes. */
public class BidQuoteFragment extends SimplePage {
	private GoodsDetail.Bid bid;
	private PageCallback callback;

	public BidQuoteFragment() {
		super("报价", "");
	}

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
		String mine = MyJoinBidsFrag.findMyQuote(bid) == null ? "还没有报价"
				: "我的报价: " + MyJoinBidsFrag.findMyQuote(bid).getString("quote_price", "0") + "元";
		return bid.getTitle() + "\n悬赏价: " + bid.getPrice() + "\n" + bid.getAdditionalInfo() + "\n" + mine;
	}

	@Override
	public void onDestroyView() {
		if (callback != null) {
			callback.onPageHidden(BidQuoteFragment.class);
		}
		super.onDestroyView();
	}
}
