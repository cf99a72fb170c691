/*
 * Shows the bids the user has quoted on as a single pull-to-refresh list, and opens the quote page
 * for any tapped row. It reuses per-tab machinery with one index, 0: one PullRefreshController,
 * one adapter and one lazily made BidList of type QUOTES_TYPE, tracked by bit 0 of loadedTabs. The
 * view is built only after login, going through LoginActivity if needed. selectTab then redraws
 * cached rows or asks the BidList for the first page, and onLoaded records the result and redraws.
 * The refresh and hide callbacks clear the bit so the list reloads.
 */
package com.telralor.game.ui.main.bid;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.telralor.game.GameApp;
import com.telralor.game.dd.R;
import com.telralor.game.util.ExternalInfo;
import com.telralor.game.util.FragmentNavigator;
import com.telralor.game.utils.IntParser;
import com.telralor.game.master.bid.BidList;
import com.telralor.game.master.game.GameDataSetter;
import com.telralor.game.master.game.category.GameCategory;
import com.telralor.game.master.goods.GoodsDetail.Bid;
import com.telralor.game.master.goods.PageCallback;
import com.telralor.game.master.refresh.RefreshCallback;
import com.telralor.game.ui.goodslist.GoodsListListener;
import com.telralor.game.roots.FragmentRoot;
import com.telralor.game.ui.component.PullMode;
import com.telralor.game.ui.component.PullRefreshController;
import com.telralor.game.ui.component.pulltorefresh.PullToRefreshListView;
import com.telralor.game.ui.login.LoginActivity;
import com.telralor.game.ui.main.ActionBarHelper;

public class MyJoinBidsFrag extends FragmentRoot implements GameDataSetter, PageCallback, GoodsListListener, RefreshCallback {

	/**
	 * An index into listIds, tabTypes and the per-tab arrays; it is not the list type, which is
	 * QUOTES_TYPE.
	 */
	public static final int TAB_MY_QUOTES = 0;
	/**
	 * The type handed to the BidList through tabTypes.
	 */
	private static final int QUOTES_TYPE = 1;

	GameCategory gameData;
	/**
	 * Single-slot arrays created by initTabs; the BidList stays null until requestData first runs.
	 */
	BidList[] dataSources;

	private View rootView;

	private PullRefreshController[] refreshers;
	private JoinBidItemAdapter[] adapters;
	private int currentTab = TAB_MY_QUOTES;

	private int[] listIds = new int[] { R.id.myQuotes_lv };
	private int[] tabTypes = new int[] { QUOTES_TYPE };
	/**
	 * requestTab shows the loading indicator only while this is 0.
	 */
	private int loadState = 0;
	// one bit per tab, set once that tab's data has been loaded
	private int loadedTabs = 0;

	@Override
	public void setGameCategory(GameCategory gameData) {
		this.gameData = gameData;

	}


	@Override
	public boolean isAllowed(String interfaceName) {
		return true;
	}

	@Override
	public Object queryInterface(String interfaceName) {
		// Only the name "IGameDataSetter" returns this fragment; every other name returns null,
		// although isAllowed accepts all names.
		if (!interfaceName.equals("IGameDataSetter")) {
			return null;
		} else {
			return this;
		}
	}

	@Override
	public void onRefresh(int reason) {
		setupTitleBar();

		if (isTabLoaded(this.currentTab) == false) {
			selectTab(this.currentTab);
		}
	}
	
	@Override
	public View onCreateContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		this.rootView = inflater.inflate(R.layout.bid_join_view, null);

		// The title is a fixed string, but gameData is still read when loading and when opening
		// the quote page, so it must be set beforehand.
		setupTitleBar();
		
		if (!GameApp.getUserManager(null).isLoggedIn()) {
			// 交易前必须要登录
			requestLogin();
		} else {
			setupViews();
		}

		return this.rootView;
	}

	/**
	 * initTabs must run first, because selectTab may load into dataSources and redraw through
	 * refreshers.
	 */
	private void setupViews() {
		initTabs();
		selectTab(TAB_MY_QUOTES);
	}

	private void requestLogin() {
		// Registered before LoginActivity starts; a successful login builds the views, any other
		// result for REQUEST_LOGIN leaves the page, and other request codes are ignored.
		setActivityResultListener(new ActivityResultListener() {
			@Override
			public boolean onResult(int requestCode, int resultCode, Intent data) {
				if (requestCode == LoginActivity.REQUEST_LOGIN) {
					if (resultCode == LoginActivity.RESULT_LOGGED_IN) {
						setupViews();
					} else {
						// 没有登录退出
						getActivity().onBackPressed();
					}
				}
				return false;
			}
		});

		LoginActivity.start(this.getActivity(), this);
	}

	void setupTitleBar() {
		ActionBarHelper helper = new ActionBarHelper(this.getActivity());
		helper.init();
		helper.setTitle("我竞标的悬赏");
		// The right button runs the same full reload as a pull refresh.
		helper.setRightButton(R.drawable.default_ptr_rotate, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onPullRefresh();
			}
		});
	}

	private void initTabs() {
		// Each array has one slot, so 0 is the only valid index.
		refreshers = new PullRefreshController[1];
		adapters = new JoinBidItemAdapter[1];
		dataSources = new BidList[1];

		initTabList(0);
	}

	private void openQuoteFragment(Bid bid) {
		BidQuoteFragment bidPage = new BidQuoteFragment();
		bidPage.setGameData(this.gameData);
		bidPage.setBid(bid);
		bidPage.setCallback(this);
		FragmentNavigator.open(this, bidPage, 0, false);
	}

	/**
	 * Shows either the error view for an empty list, or the list itself with pull enabled and its
	 * adapter notified, never both.
	 */
	private void refreshTab(int tabIndex) {
		View viewNotify = rootView.findViewById(R.id.goods_error_info_ll);
		viewNotify.setVisibility(View.GONE);

		int nCount = dataSources[tabIndex].getCount();
		for (int i = 0; i < 1; ++i) {
			refreshers[i].setVisibility(View.GONE);
		}

		if (nCount == 0) {
			viewNotify.setVisibility(View.VISIBLE);
		} else {
			refreshers[tabIndex].setVisibility(View.VISIBLE);
			refreshers[tabIndex].setPullEnabled(true);
			this.adapters[tabIndex].notifyDataSetChanged();
		}
	}

	private class JoinBidItemAdapter extends BaseAdapter {
		private int tabIndex = TAB_MY_QUOTES;

		public JoinBidItemAdapter() {
		}

		public void setTabIndex(int index) {
			tabIndex = index;
		}

		@Override
		public int getCount() {
			// Returns 0 until the BidList exists, so the adapter can be attached before the first
			// load.
			return getTabCount(tabIndex);
		}

		@Override
		public Object getItem(int itemIndex) {
			return null;
		}

		@Override
		public long getItemId(int itemIndex) {
			return itemIndex;
		}

		private View createItemView() {
			LayoutInflater inflater = LayoutInflater.from(getActivity());
			return inflater.inflate(R.layout.bid_item, null);
		}

		private void bindItem(View itemView, int position) {
			Bid bid = getBidAt(tabIndex, position);
			bindBid(itemView, bid);
		}

		private void bindBid(View itemView, Bid bid) {
			// The Bid is kept as the tag of the row, its button and its container, so the click
			// listener can read it back.
			itemView.setTag(bid);

			TextView tvTitle = (TextView) itemView.findViewById(R.id.bid_title);
			tvTitle.setText(bid.getTitle());

			TextView tvPrice = (TextView) itemView.findViewById(R.id.bid_price);
			tvPrice.setText("悬赏价: " + bid.getPrice());

			TextView tvAdditionalInfo = (TextView) itemView.findViewById(R.id.bid_additionalInfo);
			tvAdditionalInfo.setText(bid.getAdditionalInfo());

			TextView tvSummary = (TextView) itemView.findViewById(R.id.bid_summary);
			String s = bid.summary;
			// An empty summary shows a placeholder; any other summary is passed to
			// IntParser.abbreviate with a limit of 20.
			tvSummary.setText("内容: " + (s.equals("") ? "无" : IntParser.abbreviate(s, 20)));

			Button viewButton = (Button) itemView.findViewById(R.id.view_mybid_result_btn);
			viewButton.setTag(bid);
			viewButton.setOnClickListener(itemClickListener);
			viewButton.setEnabled(true);

			int quoteCount = bid.getQuoteCount();
			// The button shows the user's own quote price, with "0" when quote_price is missing,
			// or a prompt to quote when findMyQuote finds none.
			ExternalInfo myQuote = findMyQuote(bid);
			if (myQuote != null) {
				viewButton.setText(String.format("我的报价:%s元", myQuote.getString("quote_price", "0")));
			} else {
				viewButton.setText("去报价");
			}

			viewButton.setOnClickListener(itemClickListener);

			View container = itemView.findViewById(R.id.bid_item_container);
			container.setTag(bid);
			container.setOnClickListener(itemClickListener);
		}

		@Override
		public View getView(int itemIndex, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = createItemView();
			}
			bindItem(convertView, itemIndex);
			return convertView;
		}

		View.OnClickListener itemClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Any tap on the button or the row opens the quote page for the tagged bid, with
				// no seller check.
				Bid bid = (Bid) v.getTag();
				openQuoteFragment(bid);
			}
		};
	}

	private void initTabList(int tabIndex) {
		PullToRefreshListView list = (PullToRefreshListView) rootView.findViewById(listIds[tabIndex]);

		refreshers[tabIndex] = new PullRefreshController(list) {
			@Override
			public void onPull(PullMode.PullDirection dir) {
				// An Up pull reloads from the first page; any other direction asks for the next
				// page.
				requestTab(dir == PullMode.PullDirection.Up);
			}
		};
		// The list stays disabled and hidden until refreshTab shows and enables it for a non-empty
		// result.
		refreshers[tabIndex].setPullEnabled(false);
		refreshers[tabIndex].setVisibility(View.GONE);

		this.adapters[tabIndex] = new JoinBidItemAdapter();
		this.adapters[tabIndex].setTabIndex(tabIndex);
		this.refreshers[tabIndex].setAdapter(this.adapters[tabIndex]);
	}

	void selectTab(int tabIndex) {
		// currentTab is set first because requestTab, requestData and onLoaded all act on it.
		this.currentTab = tabIndex;

		if (isTabLoaded(this.currentTab)) {
			refreshTab(this.currentTab);
		} else {
			requestTab(true);
		}
	}

	private void onPullRefresh() {
		// Clears the loaded bit and fetches the first page again.
		this.loadedTabs = 0;
		requestTab(true);
	}

	private void requestTab(boolean bFirstPage) {
		do {
			if (loadState == 0) {
				showLoading(true, false);
			}

			// The bit is cleared before the request, so the list counts as unloaded until onLoaded
			// reports success.
			setTabLoaded(this.currentTab, false);
		} while (false);

		requestData(bFirstPage);
	}

	/**
	 * The list is created on first use and reset before a first-page load; a later page is added
	 * to the earlier ones.
	 */
	private void requestData(boolean bFirstPage) {
		if (this.dataSources[this.currentTab] == null) {
			this.dataSources[this.currentTab] = new BidList();
			this.dataSources[this.currentTab].setType(tabTypes[this.currentTab]);
			this.dataSources[this.currentTab].setListener(this);
			this.dataSources[this.currentTab].setCategory(this.gameData);
		}

		if (bFirstPage) {
			this.dataSources[this.currentTab].reset();
		}
		this.dataSources[this.currentTab].load(bFirstPage);
	}

	/**
	 * Marks the current index as loaded when bSuccess is true, so a failed load is tried again when
	 * the page shows again; the list is refreshed only while the fragment is active.
	 */
	@Override
	public void onLoaded(Object target, boolean bSuccess) {
		this.setTabLoaded(this.currentTab, bSuccess);
		if (isActive()) {
			hideLoading();
			if (this.refreshers[this.currentTab].isRefreshing()) {
				this.refreshers[this.currentTab].onRefreshComplete();
			}
			refreshTab(this.currentTab);
		}
	}

	private int getCurrentTab() {
		return this.currentTab;
	}

	public void setCurrentTab(int tabIndex) {
		if (rootView.getVisibility() == View.VISIBLE) {
			selectTab(tabIndex);
		} else {
			this.currentTab = tabIndex;
		}
	}

	private boolean isTabLoaded(int tabIndex) {
		// With the single index 0, this tests bit 0: loadedTabs 1 means loaded and 0 means not
		// loaded.
		return (this.loadedTabs & (1 << tabIndex)) != 0;
	}

	private void setTabLoaded(int tabIndex, boolean loaded) {
		if (loaded) {
			this.loadedTabs |= (1 << tabIndex);
		} else {
			this.loadedTabs &= ~(1 << tabIndex);
		}
	}

	private int getTabCount(int tabIndex) {
		// A list that has not been made yet counts as empty.
		return this.dataSources[tabIndex] == null ? 0 : this.dataSources[tabIndex].getCount();
	}

	private Bid getBidAt(int tabIndex, int position) {
		return this.dataSources[tabIndex].getBid(position);
	}

	@Override
	public void onRefresh() {
		this.loadedTabs = 0;
		selectTab(this.currentTab);
	}

	@Override
	public void onPageHidden(Class<?> cls) {
		this.setTabLoaded(this.currentTab, false);
	}

	/**
	 * Returns the first quote whose quote_uuid equals the logged-in user's uuid, scanning in
	 * order, or null if none does; a missing quote_uuid is compared as an empty string.
	 */
	public static final ExternalInfo findMyQuote(Bid bid) {
		int quoteCount = bid.getQuoteCount();
		String uuid = GameApp.getUserManager(null).getUserInfo().getUuid();
		for (int i = 0; i < quoteCount; ++i) {
			ExternalInfo quoteInfo = bid.getQuote(i);
			String quoteUuid = quoteInfo.getString("quote_uuid", "");
			if (quoteUuid.equals(uuid)) {
				return quoteInfo;
			}
		}
		return null;
	}
}
