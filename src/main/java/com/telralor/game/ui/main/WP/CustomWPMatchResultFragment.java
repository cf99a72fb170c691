/*
 * Shows search results under four sort tabs, each page a search request built from the tab's sort
 * code, the keyword, the seller filter and optional name pairs set beforehand. Rows show each
 * item's match count against the total given to setSearchParams. Opening an item whose detail
 * status is 0 first fetches its detail through the current page behind a loading state, then opens
 * the detail fragment; any other status opens it at once.
 */
package com.telralor.game.ui.main.WP;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.telralor.game.chongnengbase.ext_basic.NamePairsList;
import com.telralor.game.dd.R;
import com.telralor.game.master.goods.GoodsDetail;
import com.telralor.game.ui.goodslist.GoodsListBase;
import com.telralor.game.master.search.SearchRequest;
import com.telralor.game.utils.IntParser;

public class CustomWPMatchResultFragment extends GoodsSortViewFragment {
	/**
	 * Titles and codes pair by index, so both arrays must keep the same order and length; the base
	 * fragment shows at most four tabs.
	 */
	private final String[] sortTitles = new String[] { "综合", "价格", "耗时", "信誉" };
	private final String[] sortCodes = new String[] { "default", "price",
			"finish", "credit" };

	NamePairsList namePairs;

	public void setNamePairs(NamePairsList namePairs) {
		this.namePairs = namePairs;
	}

	private String searchKeyword;
	private int totalItems;

	@Override
	public boolean isAllowed(String keyword) {
		return true;
	}

	/**
	 * Both values are read at use time: the keyword when pages are created, the total on every row
	 * bind.
	 */
	public void setSearchParams(String keyword, int totalItems) {
		searchKeyword = keyword;
		this.totalItems = totalItems;
	}

	/**
	 * Defaults to an empty string, so pages get an empty filter rather than null when
	 * setSellerFilter is never called.
	 */
	private String sellerFilter = "";

	public void setSellerFilter(String nameFilter) {
		this.sellerFilter = nameFilter;
	}

	@Override
	public int getTabCount() {
		return sortTitles.length;
	}

	@Override
	public String getTabTitle(int index) {
		return sortTitles[index];
	}

	@Override
	public boolean hasFilter() {
		return false;
	}

	@Override
	public GoodsListBase createPage(Context ctx, int index) {
		// searchKeyword comes from setSearchParams and is null if that was never called before the
		// pages are built.
		SearchRequest page = new SearchRequest(sortCodes[index], searchKeyword);

		page.setSellerFilter(sellerFilter);

		// Without name pairs the page keeps whatever it had by default.
		if (namePairs != null) {
			page.setNamePairs(namePairs);
		}

		return page;
	}

	@Override
	protected boolean shouldPreload() {
		return false;
	}

	@Override
	protected void bindItem(View view, GoodsDetail detail) {
		// The cast requires every detail on these pages to be a GoodsItemDetail; a null detail
		// passes the cast and leaves the row unbound.
		GoodsDetail.GoodsItemDetail item = (GoodsDetail.GoodsItemDetail) detail;
		if (item == null) {
			return;
		}
		bindRankIcon(view, item);

		TextView textView = (TextView) view.findViewById(R.id.sold_title);
		textView.setText(item.getTitle());

		// totalItems equal to the matched count means a full match
		int count = item.getMatchCount();
		// Example: totalItems 3 with count 3 shows "3项", count 2 shows the partial-match form.
		if (count > 0) {
			TextView textViewSub = (TextView) view
					.findViewById(R.id.sold_sub_title);
			if (this.totalItems == count) {
				textViewSub.setText(String.format("%d项", count));
			} else {
				textViewSub.setText(String.format("%d项(部分匹配)", count));
			}
		}

		bindExtraTags(view, item);

		textView = (TextView) view.findViewById(R.id.sale_price);
		textView.setText(item.getPriceText());

		textView = (TextView) view.findViewById(R.id.sold_additionalInfo);
		textView.setText(item.getAdditionalInfo());

		bindSafetyBadge(view, item);

		bindCompensate(view, item);

		int level = IntParser.toInt(item.sellerLevel);
		bindSellerInfo(view, item.sellerNickname, level);

		textView = (TextView) view.findViewById(R.id.sold_qty_tv);
		// soldCount is text, so it is parsed; the sold count is shown only when it parses above
		// zero.
		if (IntParser.toInt(item.soldCount) > 0) {
			textView.setText("已销售" + item.soldCount + "单");
		} else {
			textView.setText("正在努力中...");
		}
	}

	@Override
	protected void openDetail(GoodsDetail detail) {
		GoodsDetail.GoodsItemDetail item = (GoodsDetail.GoodsItemDetail) detail;
		// Status 0 routes through fetchDetail first; any other status opens straight away as a
		// success with empty error text.
		if (item.getDetailStatus() == 0) {
			fetchDetail(item);
		} else {
			onDetailLoaded(item, true, "");
		}
	}

	void fetchDetail(final GoodsDetail.GoodsItemDetail detail) {
		this.showLoading(true, false);

		// The cast holds because createPage here builds only SearchRequest pages.
		SearchRequest request = (SearchRequest) this.getCurrentPage();
		// The callback asks isActive so the result can be dropped once the fragment is gone.
		request.fetchDetail(detail, new SearchRequest.ResultCallback() {
			@Override
			public boolean isActive() {
				return CustomWPMatchResultFragment.this.isActive();
			}

			@Override
			public void onResult(Object o, boolean success, String errInfo) {
				onDetailLoaded(detail, success, errInfo);
			}
		});
	}

	/**
	 * success and errInfo are not read: the loading state is cleared and the detail opens whatever
	 * the outcome.
	 */
	void onDetailLoaded(GoodsDetail.GoodsItemDetail detail, boolean success, String errInfo) {
		this.showLoading(false, false);

		// Calls the base version directly; calling the override would send a status-0 item back
		// through fetchDetail.
		super.openDetail(detail);
	}
}
