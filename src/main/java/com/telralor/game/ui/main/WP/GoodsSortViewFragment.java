/*
 * Base fragment for a goods list split into sort tabs (at most four, one per sort button), each
 * tab backed by its own page object from createPage. Subclasses supply tab titles, pages and row
 * binding, while the static bind helpers fill the shared row layout. Selecting a tab or pulling
 * the list requests that tab's page, one load at a time; onLoaded marks the page in a bit mask of
 * loaded tabs, refreshes the list or empty state, and requests the selected tab if it is still
 * unloaded. The reload button, onPageHidden and onLoadResult clear or read that mask to force
 * fresh loads.
 */
package com.telralor.game.ui.main.WP;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telralor.game.GameApp;
import com.telralor.game.dd.R;
import com.telralor.game.util.FragmentNavigator;
import com.telralor.game.utils.IntParser;
import com.telralor.game.master.game.category.GameCategory;
import com.telralor.game.master.game.GameDataSetter;
import com.telralor.game.master.goods.GoodsDetail;
import com.telralor.game.ui.goodslist.GoodsListBase;
import com.telralor.game.master.goods.PageCallback;
import com.telralor.game.ui.goodslist.GoodsListListener;
import com.telralor.game.master.refresh.RefreshCallback;
import com.telralor.game.roots.FragmentRoot;
import com.telralor.game.ui.component.PullMode;
import com.telralor.game.ui.component.PullRefreshController;
import com.telralor.game.ui.component.pulltorefresh.PullToRefreshListView;
import com.telralor.game.ui.main.ActionBarHelper;
import com.telralor.game.ui.main.GoodsDetailFragment;
import com.telralor.game.ui.main.LevelIconFactory;
import com.telralor.game.ui.main.StatusViewHelper;
import com.telralor.game.ui.user.UserLevelUtils;
import com.telralor.game.master.report.ReportHelper;
import com.telralor.game.master.search.condition.ListDataHelper;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;

abstract public class GoodsSortViewFragment extends FragmentRoot implements
		GameDataSetter, PageCallback, GoodsListListener, RefreshCallback {
	/**
	 * Set by initSortViews and capped at the number of sort buttons; setupPages and the loops over
	 * tabPages rely on it, so initSortViews must run first.
	 */
	public int tabCount = 0;

	protected GameCategory dataSource;

	private PullRefreshController pullToRefresh;

	protected View rootView = null;
	protected View filterView = null;

	/**
	 * Index into both tabPages and sortButtonIds; it is kept when the view is rebuilt, so the same
	 * tab is reselected.
	 */
	private int selectedTab = 0;

	/**
	 * Row count follows the selected tab's page; getItem returns null, and rows read their details
	 * through getItemFromPage.
	 */
	private class ItemAdapter extends BaseAdapter {

		public ItemAdapter() {
			super();
		}

		@Override
		public int getCount() {
			return GoodsSortViewFragment.this.getPageItemCount(selectedTab);
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		private View inflateItemView() {
			View view = LayoutInflater.from(GoodsSortViewFragment.this
					.getActivity()).inflate(R.layout.golditem, null);
			return view;
		}

		/**
		 * The click handler keeps the page the row was bound from, so a row still shown after
		 * another tab is selected opens the item it shows; a recycled row is bound again.
		 */
		private void bindItemAt(View view, final int index) {
			final GoodsListBase boundPage = tabPages[selectedTab];
			// handler click.
			OnClickListener openItem = new OnClickListener() {
				@Override
				public void onClick(View v) {
					GoodsListBase page = boundPage;

					GoodsDetail detail = GoodsSortViewFragment.this
							.getItemFromPage(page, index);
					GoodsSortViewFragment.this.openDetail(detail);
				}
			};

			view.setOnClickListener(openItem);

			// bind data
			GoodsListBase page = tabPages[selectedTab];
			GoodsDetail detail = GoodsSortViewFragment.this.getItemFromPage(
					page, index);
			GoodsSortViewFragment.this.bindItem(view, detail);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View groupView = convertView;
			// A recycled row is rebound in full, and every row comes from the same layout, so the
			// ids looked up in bindItem exist.
			if (groupView == null) {
				groupView = this.inflateItemView();
			}
			this.bindItemAt(groupView, position);

			return groupView;
		}
	}

	/**
	 * Created once with tabCount slots and kept across view rebuilds, so the pages and their
	 * loaded data outlive onCreateContentView.
	 */
	private GoodsListBase[] tabPages = null;

	abstract public GoodsListBase createPage(Context ctx, int which);

	abstract protected void bindItem(View view, GoodsDetail detail);

	public static void bindServerInfo(View view, GoodsDetail detail, int infoFlags) {
		final View serverInfoContainer = view
				.findViewById(R.id.seller_serverinfo_container);
		// Flags of 0 hide the whole server block; any set bit shows it with text from
		// buildServerInfoText.
		serverInfoContainer.setVisibility((infoFlags != 0) ? View.VISIBLE
				: View.GONE);

		if (infoFlags != 0) {
			TextView serverInfo = (TextView) view
					.findViewById(R.id.seller_serverinfo);
			serverInfo.setText(buildServerInfoText(detail, infoFlags));
		}
	}

	public static void bindExtraTags(View view, GoodsDetail detail) {
		TextView extraTags = (TextView) view.findViewById(R.id.sold_extra_info);
		// Example: a discounted, insured item shows "[惠][保]"; with neither the text is empty and
		// the view is hidden.
		String text = "";
		if (detail.hasDiscount) {
			text = text + "[惠]";
		}
		if (detail.isInsured) {
			text = text + "[保]";
		}

		extraTags.setText(text);
		extraTags.setVisibility((text.length() > 0) ? View.VISIBLE : View.GONE);
	}

	public static void bindRankIcon(View view, GoodsDetail detail) {
		final SimpleDraweeView rankView = (SimpleDraweeView) view
				.findViewById(R.id.mall_rank);
		// recommendFlag 1 takes precedence over rankValue; both cases load an animated image from
		// the app's own resources through Fresco.
		if (detail.recommendFlag == 1) {
			rankView.setVisibility(View.VISIBLE);
			Uri uri = Uri.parse("res://" + GameApp.getInstance().getPackageName()
					+ "/2131099649");
			DraweeController draweeController = Fresco.newDraweeControllerBuilder().setUri(uri).setAutoPlayAnimations(true).build();
			rankView.setController(draweeController);

		} else if (detail.rankValue > 0) {
			rankView.setVisibility(View.VISIBLE);
			Uri uri = Uri.parse("res://" + GameApp.getInstance().getPackageName()
					+ "/2131099648");
			DraweeController draweeController = Fresco.newDraweeControllerBuilder().setUri(uri).setAutoPlayAnimations(true).build();
			rankView.setController(draweeController);

		} else {
			rankView.setVisibility(View.GONE);
		}
	}

	public static void bindCompensate(View view, GoodsDetail detail) {
		final View compensateView = view
				.findViewById(R.id.sold_compensate_ll);
		final TextView descView = (TextView) view
				.findViewById(R.id.sold_compensate);
		// The label depends on the sale type, but the whole block is shown only when compensation
		// parses to a nonzero value.
		boolean bDD = detail.saleType == GameCategory.SaleType.SaleType_DD;
		
		String compensateText = bDD ? "延时赔付" : "无货赔付";
		descView.setText(compensateText);

		final long compensate = IntParser.toLong(detail.compensation);
		boolean bVisible = (compensate != 0);
		compensateView.setVisibility(bVisible ? View.VISIBLE : View.GONE);
	}

	public static void bindSafetyBadge(View view, GoodsDetail detail) {
		final View safety = view.findViewById(R.id.sold_dd_safety_ll);
		boolean supportSafety = false;
		boolean bDD = detail.saleType == GameCategory.SaleType.SaleType_DD;
		// The badge needs all of these: the DD sale type, a known category that supports safety,
		// and a nonzero safety flag.
		if (bDD) {
			GameCategory category = GameApp.getGameManager(null).findCategory(detail.gameId, detail.category);
			if (category != null && category.supportsSafety()) {
				if (IntParser.toLong(detail.safetyFlag) != 0) {
					supportSafety = true;
				}
			}
		}

		safety.setVisibility(supportSafety ? View.VISIBLE : View.GONE);

	}

	public static void bindSellerInfo(View view, String nickName, int level) {
		// An empty nickname hides the block, but the label and level icons are still rebuilt.
		boolean bShowSellerInfo = (nickName.length() != 0);
		
		final ViewGroup sellerInfo = (ViewGroup) view
				.findViewById(R.id.seller_info);
		if (bShowSellerInfo) {
			sellerInfo.setVisibility(View.VISIBLE);
		} else {
			sellerInfo.setVisibility(View.GONE);
		}
		
		TextView tv = (TextView) sellerInfo.findViewById(R.id.seller_nickname);
		tv.setText("卖家: " + nickName);

		// The first child is the fixed nickname view; every bind removes the icons after it and
		// adds fresh ones, so recycled rows do not collect icons. Example: 4 children removes 3,
		// then levelMax icons are added.
		final int fixedChildren = 1;
		int extraLevel = sellerInfo.getChildCount() - fixedChildren;

		UserLevelUtils.UserLevel userLevel = UserLevelUtils.getUserLevel(level, true);
		int levelMax = UserLevelUtils.getIconCount(userLevel);
		sellerInfo.removeViews(fixedChildren, extraLevel);
		for (int i = 0; i < levelMax; ++i) {
			View v = LevelIconFactory.createIcon(view.getContext(), userLevel);
			sellerInfo.addView(v);
		}
	}

	protected String getKeyword() {
		return this.keyword;
	}

	/**
	 * Null or empty parts are skipped and the rest joined with "/": "A" plus "B" gives "A/B", ""
	 * plus "B" gives "B".
	 */
	static private String appendPart(String joined, String part) {
		if (part != null && part.length() != 0) {
			if (joined.length() > 0) {
				joined = joined + "/";
			}

			joined = joined + part;
		}
		return joined;
	}

	// infoFlags: 1 区服info; 2 游戏数据中查询的信息
	public static String buildServerInfoText(GoodsDetail goodsItem, int infoFlags) {
		// Example: flags 1 with area A, server S and empty sub-server gives "区服: A/S"; flags 3
		// also appends the game name; no parts at all gives "区服: 全部".
		String s = "";

		if ((infoFlags & SHOW_AREA_SERVER) != 0) {
			s = appendPart(s, goodsItem.areaName);
			s = appendPart(s, goodsItem.serverName);
			s = appendPart(s, goodsItem.subServerName);
		}

		if ((infoFlags & SHOW_GAME_NAME) != 0) {
			s = appendPart(s, GameApp.getGameManager(null).getGameName(goodsItem.gameId));
		}

		return "区服: " + ((s.length() == 0) ? "全部" : s);
	}

	public void setKeyword(String value) {
		keyword = value;
	}

	public String getDisplayTitle() {
		// keyword starts as an empty string, which shows the default title.
		return (keyword.length() == 0) ? PageCallback.DEFAULT_TITLE : keyword;
	}

	@Override
	public Object queryInterface(String interfaceName) {
		// Only "IGameDataSetter" returns this fragment; any other name returns null.
		return interfaceName.equals("IGameDataSetter") ? this : null;
	}

	@Override
	public void setGameCategory(GameCategory gameCategory) {
		this.dataSource = gameCategory;
	}

	private StatusViewHelper loadingView;
	private ItemAdapter adapter;
	/**
	 * Bit i is set once tab i's page has finished loading; 0 means no tab is loaded, which makes
	 * onLoadResult load and view creation reset the pages.
	 */
	private int loadedMask = 0;

	private String keyword = "";

	public void initTitleBar() {
		ActionBarHelper bar = new ActionBarHelper(this.getActivity());
		bar.init();
		bar.setTitle(getDisplayTitle());

		// reload button
		bar.setRightButton(R.drawable.default_ptr_rotate, new OnClickListener() {
			@Override
			public void onClick(View v) {
				resetAndReload();
			}
		});
	}

	@Override
	public void onLoadResult(int result) {
		loadingView.hide();

		// A result of 0 rebuilds the title bar and, when no tab is marked loaded, requests the
		// selected tab's page.
		if (result == 0) {
			initTitleBar();

			if (loadedMask == 0) {
				requestPage(true);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateContentView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.goods_sort_items, null);

		initTitleBar();
		initSortViews();
		// Pages are reset only when no tab is loaded, so rebuilding the view after a load keeps
		// the data.
		setupPages(loadedMask == 0);

		return rootView;
	}

	public GoodsListBase getCurrentPage() {
		return this.tabPages[this.selectedTab];
	}

	/**
	 * Pages must exist before initStatusHelper gives them the data helper and before selectTab
	 * reads the selected one, which is why these steps run in this order.
	 */
	void setupPages(boolean bReset) {
		if (tabPages == null) {
			tabPages = new GoodsListBase[tabCount];
		}

		for (int i = 0; i < tabCount; ++i) {
			if (tabPages[i] == null) {
				tabPages[i] = createPage(this.getActivity(), i);
				tabPages[i].setCategory(this.dataSource);
				tabPages[i].setListener(this);
				// Each page is configured only once, when it is first created; bReset later clears
				// existing pages without rebuilding them.
				tabPages[i].setPageSize(50);
			}
			if (bReset) {
				tabPages[i].reset();
			}
		}

		initStatusHelper();

		initPullRefresh();

		selectTab(selectedTab);
	}

	public final static int[] sortButtonIds = { R.id.sort_0, R.id.sort_1,
			R.id.sort_2, R.id.sort_3 };

	private void initSortViews() {
		tabCount = getTabCount();
		if (tabCount > sortButtonIds.length) {
			tabCount = sortButtonIds.length;
		}

		if (sortClickListener == null) {
			sortClickListener = new OnClickListener() {
				public void onClick(View v) {
					int id = v.getId();

					for (int i = 0; i < tabCount; ++i) {
						if (id == sortButtonIds[i]) {
							selectTab(i);
							break;
						}
					}
				}
			};
		}

		for (int i = 0; i < tabCount; ++i) {
			TextView textview = (TextView) rootView.findViewById(sortButtonIds[i]);
			textview.setText(getTabTitle(i));
			textview.setOnClickListener(sortClickListener);
		}

		// Buttons beyond tabCount hide their parent; with three tabs only sort_3's container is
		// hidden.
		for (int i = tabCount; i < sortButtonIds.length; ++i) {
			View textview = rootView.findViewById(sortButtonIds[i]);
			((View) textview.getParent()).setVisibility(View.GONE);
		}

		if (hasFilter()) {
			rootView.findViewById(R.id.container_sort_filter).setVisibility(
					View.VISIBLE);
			this.filterView = rootView.findViewById(R.id.sort_filter_view);

			rootView.findViewById(R.id.sort_filter)
					.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							int visible = GoodsSortViewFragment.this.filterView
									.getVisibility();
							setFilterVisible(visible != View.VISIBLE);
						}
					});

			filterView.findViewById(R.id.conditon_finish)
					.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							setFilterVisible(false);

							TextView filterLowPrice = (TextView) filterView
									.findViewById(R.id.filter_low_price);
							TextView filterHighPrice = (TextView) filterView
									.findViewById(R.id.filter_high_price);

							String lowPrice = filterLowPrice.getText()
									.toString();
							String highPrice = filterHighPrice.getText()
									.toString();

							// The filter counts as active when either price field has text; "" and
							// "100" is active, "" and "" is not.
							boolean bActive = !(lowPrice.equals("") && highPrice
									.equals(""));
							setFilterActive(bActive);

							onPriceFilterChanged(lowPrice, highPrice);
						}
					});
		}
	}

	abstract public String getTabTitle(int index);

	abstract public int getTabCount();

	abstract public boolean hasFilter();

	protected boolean shouldPreload() {
		return true;
	}

	private void initStatusHelper() {
		// The status helper is built once, but the data helper is reassigned to every page on each
		// call, including from onRefresh.
		if (loadingView == null) {
			loadingView = new StatusViewHelper(this, rootView);

			String loadingTag = PageCallback.LOADING_TAG;
			if (!shouldPreload()) {
				loadingView.disablePreload();
			}
			loadingView.bind(loadingTag, this);
		}

		ListDataHelper dataHelper = loadingView.getConditionInfo();
		for (int i = 0; i < tabCount; i++) {
			tabPages[i].setDataHelper(dataHelper);
		}
	}

	private void initPullRefresh() {
		PullToRefreshListView lv = (PullToRefreshListView) rootView
				.findViewById(R.id.equpitems_lv);
		pullToRefresh = new PullRefreshController(lv) {

			@Override
			public void onPull(PullMode.PullDirection direction) {
				// A pull up passes true to the page's load; any other direction passes false.
				requestPage(direction == PullMode.PullDirection.Up);
			}
		};
		pullToRefresh.setPullEnabled(false);
		pullToRefresh.setVisibility(View.VISIBLE);

		adapter = new ItemAdapter();
		pullToRefresh.setAdapter(adapter);

		// A tab that is already loaded shows its list or empty state at once, with no new request.
		if (this.isPageLoaded(selectedTab)) {
			this.updateEmptyState(selectedTab);
		}
	}

	private void updateEmptyState(int page) {
		// A page with no items hides the list and shows the error block, and the empty result is
		// reported once until onRefresh clears the flag.
		boolean bEmpty = tabPages[page].getCount() <= 0;
		pullToRefresh.setVisibility(bEmpty ? View.GONE : View.VISIBLE);
		rootView.findViewById(R.id.goods_error_info_ll).setVisibility(
				bEmpty ? View.VISIBLE : View.GONE);

		if (!bEmpty) {
			this.adapter.notifyDataSetChanged();
		} else {
			GameCategory category = dataSource;
			if (!reported) {
				reported = true;
				ReportHelper.reportEmpty(category, this.getDisplayTitle());
			}
		}
	}

	View.OnClickListener sortClickListener = null;

	private void setFilterVisible(boolean bVisible) {
		this.filterView.setVisibility(bVisible ? View.VISIBLE : View.INVISIBLE);
	}

	private boolean isPageLoaded(int index) {
		// Example: tab 2 uses bit 4, so loadedMask 5 means tabs 0 and 2 are loaded.
		int tabBit = 1 << index;
		return ((loadedMask & tabBit) != 0);
	}

	private void setPageLoaded(int index, boolean bLoaded) {
		int tabBit = 1 << index;
		if (bLoaded) {
			loadedMask |= tabBit;
		} else {
			loadedMask &= ~tabBit;
		}
	}

	private int getSelectedTab() {
		return this.selectedTab;
	}

	private void resetAndReload() {
		// Does nothing while no tab is loaded, since a load is then already due.
		if (loadedMask != 0) {
			loadedMask = 0;
			requestPage(true);
		}
	}

	private boolean reported = false;

	static final public int NO_SELECTION = -1;
	static final public int SHOW_AREA_SERVER = 1;
	static final public int SHOW_GAME_NAME = 2;

	private boolean loading = false;

	protected void requestPage(boolean refreshStatus) {
		// Only one request runs at a time; the flag is cleared in onLoaded, or below when the page
		// is missing.
		if (loading) {
			return;
		}
		loading = true;
		// The loading overlay is skipped while the pull indicator is already showing progress.
		if (!pullToRefresh.isRefreshing()) {
			this.showLoading(true, false);
		}

		int selectedTab = this.getSelectedTab();
		if (this.tabPages[selectedTab] == null) {
			this.loading = false;
			return;
		}
		// Clearing the bit first means onLoaded and selectTab treat this tab as unloaded until its
		// result arrives.
		this.setPageLoaded(selectedTab, false);

		setPageActive(tabPages[selectedTab], refreshStatus);
	}

	public void setPageActive(GoodsListBase page, boolean bActive) {
		page.load(bActive);
	}

	@Override
	public void onLoaded(Object page, boolean bResult) {
		// Any page that reports in is marked, including a tab other than the selected one.
		for (int i = 0; i < tabCount; ++i) {
			if (page == tabPages[i]) {
				this.setPageLoaded(i, true);
			}
		}

		// The list is updated only while the fragment is active and the selected tab is loaded;
		// bResult is not read.
		boolean bLoaded = isActive() && isPageLoaded(selectedTab);

		if (bLoaded) {
			pullToRefresh.onRefreshComplete();
			updateEmptyState(selectedTab);
		}

		this.loading = false;
		// A tab selected while another tab's page was loading asks for its page now.
		if (isActive() && !isPageLoaded(selectedTab)) {
			requestPage(true);
		}
	}

	int getSortButtonId(int index) {
		return sortButtonIds[index];
	}

	void selectTab(int index) {
		// The old id is read before selectedTab changes so the old button can return to the normal
		// color; reselecting the same tab leaves it highlighted, since the highlight is applied
		// last.
		int id_old = getSortButtonId(selectedTab);
		int id_new = getSortButtonId(index);

		selectedTab = index;

		TextView tvOld = (TextView) rootView.findViewById(id_old);
		int colorHigh = getResources().getColor(R.color.sortitem_text_highlight);
		TextView tvNew = (TextView) rootView.findViewById(id_new);
		tvOld.setTextColor(getResources().getColor(R.color.sortitem_text_normal));
		tvNew.setTextColor(colorHigh);

		boolean bLoaded = isPageLoaded(selectedTab);
		if (bLoaded) {
			updateEmptyState(selectedTab);
		} else {
			// Switching to a tab that is not loaded starts a request; while another load is
			// running, onLoaded starts it when that load ends.
			requestPage(true);
		}
	}

	@Override
	public void onRefresh() {
		// Clearing reported lets the next empty result be reported again.
		this.reported = false;

		this.initStatusHelper();
		
		this.requestPage(true);
	}

	@Override
	public boolean isActive() {
		return super.isActive();
	}

	@Override
	public void onPageHidden(Class<?> tabClass) {
		// With the mask cleared, the next onLoadResult or tab selection loads again.
		loadedMask = 0;
	}

	public int getPageItemCount(int index) {
		return tabPages[index].getCount();
	}

	public GoodsDetail getItemFromPage(GoodsListBase page, int index) {
		return (GoodsDetail) page.getItem(index);
	}

	protected void openDetail(GoodsDetail item) {
		GoodsDetailFragment fragment = new GoodsDetailFragment();
		fragment.setGoods(item, item.type);
		// The detail fragment gets this fragment as its page callback.
		fragment.setPageCallback(this);

		FragmentNavigator.open(this, fragment, 0, false);
	}

	protected void onPriceFilterChanged(String lowPrice, String highPrice) {
		boolean bActive = !(lowPrice.equals("") && highPrice.equals(""));
		setFilterActive(bActive);
	}

	private void setFilterActive(boolean bActive) {
		TextView tv = (TextView) rootView.findViewById(R.id.sort_filter);

		// An active filter shows a check icon on the left of the filter label; inactive clears all
		// four drawables.
		if (bActive) {
			tv.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.icon_gou_pre, 0, 0, 0);
		} else {
			// 4 sides: left, top, right, bottom
			tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}

		tv.setSelected(bActive);
	}
}
