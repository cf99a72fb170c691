/*
 * Shows a game's bounty list in three tabs and opens pages to publish, edit, view quotes on or
 * quote on a bid. The views are built only once the user is logged in, going through LoginActivity
 * otherwise. Each tab owns one PullRefreshController, one adapter and one lazily made BidList, all
 * held at the tab's index in parallel arrays. selectTab either redraws a tab from cached data or
 * asks its BidList for the first page, and BidList answers through onLoaded, which sets the tab's
 * bit in loadedTabs and redraws it. The refresh and hide callbacks clear those bits to force a
 * reload.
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
import com.telralor.game.chongnengbase.ToastUtil;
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
import com.telralor.game.ui.main.StatusViewHelper;

import org.apache.log4j.Logger;

public class BidTaskFragment extends FragmentRoot implements GameDataSetter, PageCallback, GoodsListListener, RefreshCallback {
	
	/**
	 * These values are indexes into tabIds, listIds and the per-tab arrays, and through tabTypes
	 * they are also the type handed to each tab's BidList.
	 */
	public static final int TAB_MY_BIDS = 0;
	public static final int TAB_MY_QUOTES = 1;
	public static final int TAB_OTHER_BIDS = 2;
	/**
	 * Every tab is built: the arrays sized or looped by TAB_COUNT cover the three tabs of tabIds.
	 */
	private static final int TAB_COUNT = 3;

	private static final Logger logger = Logger.getLogger(BidTaskFragment.class);

	/**
	 * Created once by initTaskLoader; requestData reads its condition info, so it must exist
	 * before any load.
	 */
	StatusViewHelper taskLoader;
	GameCategory gameData;
	/**
	 * Index i of dataSources, refreshers and adapters all belong to tab i; a dataSources entry
	 * stays null until requestData first runs for that tab.
	 */
	BidList[] dataSources;

	private View rootView;

	private PullRefreshController[] refreshers;
	private BidItemAdapter[] adapters;
	private int currentTab = TAB_MY_BIDS;

	private int[] tabIds = new int[] { R.id.tab_0, R.id.tab_1, R.id.tab_2 };
	private int[] listIds = new int[] { R.id.mybids_lv, R.id.myQuotes_lv, R.id.otherbids_lv };
	private int[] tabTypes = new int[] { TAB_MY_BIDS, TAB_MY_QUOTES, TAB_OTHER_BIDS };
	/**
	 * requestTab shows the loading indicator only while this is 0.
	 */
	private int loadState = 0;
	// one bit per tab, set once that tab's data has been loaded
	private int loadedTabs = 0;
	/**
	 * Made once and shared by all three tab labels; it picks the tab by matching the clicked
	 * view's id.
	 */
	View.OnClickListener tabClickListener = null;

	public BidTaskFragment() {
		super(logger);
	}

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
		// Only "IGameDataSetter" yields this fragment; any other name yields null even though
		// isAllowed reports true for every name.
		if (!interfaceName.equals("IGameDataSetter")) {
			return null;
		} else {
			return this;
		}
	}

	@Override
	public void onRefresh(int reason) {
		if(this.taskLoader != null) {
			this.taskLoader.refresh();
		}
		
		setupTitleBar();
		
		if (isTabLoaded(this.currentTab) == false) {
			selectTab(this.currentTab);
		}
	}
	
	@Override
	public View onCreateContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		this.rootView = inflater.inflate(R.layout.bid_view, null);

		// The title bar reads gameData.name, so setGameCategory must have run before the view is
		// created.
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
	 * The order matters: the per-tab arrays and the status helper must exist before selectTab,
	 * because requestData writes into dataSources and reads the helper's condition info.
	 */
	private void setupViews() {
		initTabStates();
		initTaskLoader();
		initTabListeners();
		initPublishButton();
		selectTab(TAB_MY_BIDS);
	}

	private void requestLogin() {
		// The listener is registered before LoginActivity starts so that its result is caught; a
		// successful login builds the views, any other result for REQUEST_LOGIN leaves the page,
		// and other request codes are ignored.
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

	private void initTaskLoader() {
		// Guarded so that repeated calls, such as the one from onRefresh(), reuse the bound helper
		// instead of binding it again.
		if (this.taskLoader == null) {
			this.taskLoader = new StatusViewHelper(this, this.rootView);
			String gameCode = this.gameData.gameId;
			this.taskLoader.bind(gameCode, this);
		}
	}

	private void initTabListeners() {
		if (this.tabClickListener == null) {
			this.tabClickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int id = v.getId();
					for (int i = 0; i < BidTaskFragment.TAB_COUNT; ++i) {
						// A view id that is not in tabIds changes nothing.
						if (id == tabIds[i]) {
							selectTab(i);
							break;
						}
					}
				}
			};
		}
		for (int i = 0; i < TAB_COUNT; ++i) {
			TextView tv = (TextView) this.rootView.findViewById(tabIds[i]);
			tv.setOnClickListener(tabClickListener);
		}
	}

	void setupTitleBar() {
		ActionBarHelper helper = new ActionBarHelper(this.getActivity());
		helper.init();
		helper.setTitle(this.gameData.name);
		// The right button runs the same full reload as a pull refresh.
		helper.setRightButton(R.drawable.default_ptr_rotate, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onPullRefresh();
			}
		});
	}

	private void initTabStates() {
		refreshers = new PullRefreshController[TAB_COUNT];
		adapters = new BidItemAdapter[TAB_COUNT];
		dataSources = new BidList[TAB_COUNT];

		for (int i = 0; i < TAB_COUNT; ++i) {
			initTabList(i);
		}
	}

	private void initPublishButton() {
		Button btn = (Button) this.rootView.findViewById(R.id.publish_bid);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openBidEditor(null);
			}
		});
	}

	/**
	 * Opens the publish page for a new bid when bid is null, or for the given bid otherwise, but
	 * only once the user has a default role for this game; without one it shows a toast and
	 * returns.
	 */
	private void openBidEditor(Bid bid) {
		if (GameApp.getUserManager(null).findDefaultRole(this.gameData.gameId, null) == null) {
			ToastUtil.show(getActivity(), "请先添加游戏收货角色!");
			return;
		}

		BidPublishFragment bidPage = new BidPublishFragment();
		bidPage.setGameData(this.gameData);
		if (bid != null) {
			bidPage.setBid(bid);
		}
		bidPage.setCallback(this);
		FragmentNavigator.open(this, bidPage, 0, false);
	}

	private void openQuoteFragment(Bid bid) {
		BidQuoteFragment bidPage = new BidQuoteFragment();
		bidPage.setGameData(this.gameData);
		bidPage.setBid(bid);
		bidPage.setCallback(this);
		FragmentNavigator.open(this, bidPage, 0, false);
	}

	private void checkSellerThenQuote(Bid bid) {
		// Quoting is allowed only once the user's seller account is opened; otherwise a toast is
		// shown and nothing opens.
		if (GameApp.getUserManager(null).getUserInfo().isSellerOpened() == false) {
			ToastUtil.show(getActivity(), "请先开通卖家!");
			return;
		}

		openQuoteFragment(bid);
	}

	/**
	 * Hides the error view and every tab's list first, so only one view ends up visible: the error
	 * view when the tab has no rows, or else this tab's list with pull enabled and its adapter
	 * notified. dataSources[tabIndex] must already exist, which holds once a load has been
	 * requested for that tab.
	 */
	private void refreshTab(int tabIndex) {
		View viewNotify = rootView.findViewById(R.id.goods_error_info_ll);
		viewNotify.setVisibility(View.GONE);

		int nCount = dataSources[tabIndex].getCount();
		for (int i = 0; i < BidTaskFragment.TAB_COUNT; ++i) {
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

	private class BidItemAdapter extends BaseAdapter {
		/**
		 * Set by initTabList right after construction; it picks the BidList the rows come from
		 * and, in bindBid, which button label is shown.
		 */
		private int tabIndex = TAB_MY_BIDS;

		public BidItemAdapter() {
		}

		public void setTabIndex(int index) {
			tabIndex = index;
		}

		@Override
		public int getCount() {
			return getTabCount(tabIndex);
		}

		@Override
		public Object getItem(int itemIndex) {
			// A row's Bid is reached through its view tags, not through getItem.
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
			// The Bid is stored as the tag of the row, its button and its container, which is how
			// itemClickListener finds it.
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
			// In TAB_MY_BIDS the button shows the quote count, so 3 quotes give "3个报价"; in the
			// other tabs it shows the current user's own quote price from findMyQuote, with "0"
			// when quote_price is missing, or a prompt to quote when the user has none.
			if (tabIndex == TAB_MY_BIDS) {
				if (quoteCount > 0) {
					viewButton.setText(String.format("%d个报价", quoteCount));
				} else {
					viewButton.setText(String.format("暂无报价", quoteCount));
				}
			} else {
				ExternalInfo myQuote = findMyQuote(bid);
				if (myQuote != null) {
					viewButton.setText(String.format("我的报价:%s元", myQuote.getString("quote_price", "0")));
				} else {
					viewButton.setText("去报价");
				}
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

		/**
		 * Branches on currentTab rather than on the adapter's tabIndex. In TAB_MY_BIDS the result
		 * button opens the quotes detail and a tap elsewhere on the row opens the editor for that
		 * bid; in the other tabs every tap goes through the seller check to the quote page.
		 */
		View.OnClickListener itemClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bid bid = (Bid) v.getTag();

				if (currentTab == TAB_MY_BIDS) {
					if (v.getId() == R.id.view_mybid_result_btn) {
						openQuotesDetail(bid);
					} else {
						onBidClicked(bid);
					}
				} else {
					checkSellerThenQuote(bid);
				}
			}
		};
	}

	private void openQuotesDetail(Bid bid) {
		BidQuotesDetailFragment bidPage = new BidQuotesDetailFragment();
		bidPage.setGameData(this.gameData);
		bidPage.setBid(bid);
		bidPage.setCallback(this);
		FragmentNavigator.open(this, bidPage, 0, false);
	}

	private void onBidClicked(Bid bid) {
		openBidEditor(bid);
	}

	private void initTabList(int tabIndex) {
		PullToRefreshListView list = (PullToRefreshListView) rootView.findViewById(listIds[tabIndex]);

		// An Up pull reloads from the first page; any other direction asks for the next page.
		refreshers[tabIndex] = new PullRefreshController(list) {
			@Override
			public void onPull(PullMode.PullDirection dir) {
				requestTab(dir == PullMode.PullDirection.Up);
			}
		};
		// Pull is disabled and the list stays hidden until refreshTab shows it and enables pull
		// for a non-empty result.
		refreshers[tabIndex].setPullEnabled(false);
		refreshers[tabIndex].setVisibility(View.GONE);

		this.adapters[tabIndex] = new BidItemAdapter();
		this.adapters[tabIndex].setTabIndex(tabIndex);
		this.refreshers[tabIndex].setAdapter(this.adapters[tabIndex]);
	}

	void selectTab(int tabIndex) {
		// currentTab is set first because requestTab, requestData and onLoaded all act on it.
		this.currentTab = tabIndex;
		int cSelected = getResources().getColor(R.color.sortitem_text_highlight);
		int cNormal = getResources().getColor(R.color.sortitem_text_normal);

		for (int i = 0; i < TAB_COUNT; ++i) {
			TextView tv = (TextView) rootView.findViewById(tabIds[i]);
			tv.setTextColor((i == this.currentTab) ? cSelected : cNormal);
		}

		// A loaded tab is redrawn from its cached BidList without a request; otherwise its first
		// page is fetched.
		if (isTabLoaded(this.currentTab)) {
			refreshTab(this.currentTab);
		} else {
			requestTab(true);
		}
	}

	/**
	 * Clears every tab's loaded bit, so the other tabs also reload when they are next selected,
	 * then fetches the current tab's first page.
	 */
	private void onPullRefresh() {
		this.loadedTabs = 0;
		requestTab(true);
	}

	private void requestTab(boolean bFirstPage) {
		do {
			if (loadState == 0) {
				showLoading(true, false);
			}

			// The bit is cleared before the request, so the tab counts as unloaded until onLoaded
			// reports success.
			setTabLoaded(this.currentTab, false);
		} while (false);

		requestData(bFirstPage);
	}

	/**
	 * The list for the current tab is created lazily on first use and then reset before a
	 * first-page load; when bFirstPage is false the next page is added to the earlier ones.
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
		this.dataSources[this.currentTab].setDataHelper(this.taskLoader.getConditionInfo());
	}

	/**
	 * The result is credited to currentTab at the time the callback arrives, so if the tab changed
	 * during the load the wrong tab is marked loaded; a failed load leaves it unloaded, so selecting
	 * it again retries. The UI is touched only while the fragment is active.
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
		// Bit i of loadedTabs stands for tab i: with loadedTabs 5 (binary 101), tabs 0 and 2 count
		// as loaded and tab 1 does not.
		return (this.loadedTabs & (1 << tabIndex)) != 0;
	}

	/**
	 * Sets or clears only the given tab's bit; for tab 1, loaded turns 5 into 7, and not loaded
	 * turns 7 back into 5.
	 */
	private void setTabLoaded(int tabIndex, boolean loaded) {
		if (loaded) {
			this.loadedTabs |= (1 << tabIndex);
		} else {
			this.loadedTabs &= ~(1 << tabIndex);
		}
	}

	private int getTabCount(int tabIndex) {
		// A tab whose list has not been made yet counts as empty.
		return this.dataSources[tabIndex] == null ? 0 : this.dataSources[tabIndex].getCount();
	}

	private Bid getBidAt(int tabIndex, int position) {
		return this.dataSources[tabIndex].getBid(position);
	}

	@Override
	public void onRefresh() {
		this.loadedTabs = 0;
		initTaskLoader();
		selectTab(this.currentTab);
	}

	@Override
	public void onPageHidden(Class<?> cls) {
		this.setTabLoaded(this.currentTab, false);
	}

	/**
	 * Walks the bid's quotes in order and returns the first one whose quote_uuid equals the
	 * logged-in user's uuid, or null if none does; a quote without quote_uuid is compared as an
	 * empty string. With three quotes and a match at index 1, that quote is returned and index 2
	 * is never read.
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
