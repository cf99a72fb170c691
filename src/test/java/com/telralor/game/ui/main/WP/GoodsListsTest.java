/*
 * Drives the goods list fragments of one game's categories against the test server. The open
 * helper loads the "wow" game, gives the fragment a category, hosts it and waits for a first page
 * or the error notice. Each test then reads the fragment's pages, builds rows through the list
 * adapter, and clicks sort tabs, rows or the title bar. It checks the detail fragment that takes
 * over R.id.content, and some tests edit the server's JSON state between steps so the next fetch
 * sees different data.
 */
package com.telralor.game.ui.main.WP;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.telralor.game.GameApp;
import com.telralor.game.ServerTestBase;
import com.telralor.game.dd.R;
import com.telralor.game.master.goods.GoodsDetail;
import com.telralor.game.ui.component.pulltorefresh.PullToRefreshListView;
import com.telralor.game.ui.main.CDKey.CDKeyFragment;
import com.telralor.game.ui.main.CatalogueTestAccess;
import com.telralor.game.ui.main.GoodsDetailFragment;

import org.junit.Test;

/** The goods lists of a category: sort tabs, reload, pages, the empty state and a row's detail. */
public class GoodsListsTest extends ServerTestBase {

	private static <T extends GoodsSortViewFragment> T open(T f, String category) throws Exception {
		// The game is loaded first so findCategory can resolve the category id, and the category
		// is set before host so the fragment's first fetch already uses it.
		CatalogueTestAccess.loadGame("wow");
		f.setGameCategory(GameApp.getGameManager(null).findCategory("wow", category));
		host(f);
		// Either outcome ends the wait, so the helper also serves a category with no goods, whose
		// page stays empty while the notice shows.
		waitFor(() -> f.getPageItemCount(0) > 0 || f.getView().findViewById(R.id.goods_error_info_ll).getVisibility() == View.VISIBLE);
		return f;
	}

	private static String first(GoodsSortViewFragment f) {
		return f.getItemFromPage(f.getCurrentPage(), 0).getTitle();
	}

	/**
	 * Passing no convert view makes the adapter inflate a fresh row bound to its current data,
	 * independent of what the list has laid out.
	 */
	private static View row(GoodsSortViewFragment f, int index) {
		ListView rows = ((PullToRefreshListView) f.getView().findViewById(R.id.equpitems_lv)).getRefreshableView();
		return rows.getAdapter().getView(index, null, rows);
	}

	/**
	 * Clicks the sort button at index and waits on the page of the same index, so button order and
	 * page order must match.
	 */
	private static void tab(final GoodsSortViewFragment f, int index) throws Exception {
		f.getView().findViewById(GoodsSortViewFragment.sortButtonIds[index]).performClick();
		waitFor(() -> f.getPageItemCount(index) > 0);
	}

	@Test
	public void aGoldListSortsByItsTabsReloadsAndPages() throws Exception {
		final NormalWPResultFragment f = open(new NormalWPResultFragment(), "101");
		assertEquals(3, f.getPageItemCount(0));
		assertEquals("银月 金币 1000金", first(f));
		assertEquals("库存50金", text(row(f, 0), R.id.sold_sub_title));
		// Each sort tab has its own page and orders the goods its own way, so tab 2 and then tab 1
		// each put a different title first.
		tab(f, 2);
		assertEquals("白银之手 金币 500金", first(f));
		tab(f, 1);
		assertEquals("银月 金币 2000金", first(f));
		assertEquals("[惠]", text(row(f, 0), R.id.sold_extra_info));

		// the title bar's reload fetches the tab again
		server.state.getJSONArray("catalogue_goods").remove(1);
		// With one goods entry removed from the server, the reload must refetch the current tab,
		// so its page count drops to 2.
		f.getActivity().findViewById(R.id.title_right_img).performClick();
		waitFor(() -> f.getPageItemCount(1) == 2);

		// a page of 1, then the next page is added to it
		f.getCurrentPage().setPageSize(1);
		// load(true) restarts the page from its start, so with a page size of 1 it holds one item;
		// load(false) then appends the following page, giving 2.
		f.getCurrentPage().load(true);
		waitFor(() -> f.getCurrentPage().getCount() == 1);
		f.getCurrentPage().load(false);
		waitFor(() -> f.getCurrentPage().getCount() == 2);
	}

	@Test
	public void aTabChosenWhileAnotherLoadsLoadsAfterIt() throws Exception {
		NormalWPResultFragment f = open(new NormalWPResultFragment(), "101");
		// Tab 1's fetch is started without waiting, so it is still outstanding when tab 2 is
		// chosen; the first title must then come from tab 2, meaning the later choice stays
		// current.
		f.getView().findViewById(GoodsSortViewFragment.sortButtonIds[1]).performClick();
		tab(f, 2);
		assertEquals("白银之手 金币 500金", first(f));
	}

	@Test
	public void aRowStillShownAfterAnotherTabIsChosenOpensItsGoods() throws Exception {
		final NormalWPResultFragment f = open(new NormalWPResultFragment(), "101");
		View shown = row(f, 0);
		f.getView().findViewById(GoodsSortViewFragment.sortButtonIds[2]).performClick();
		// The row was built for tab 0's first goods before tab 2 was chosen; clicking it must open
		// those goods, not whatever now sits at position 0.
		shown.performClick();
		f.getFragmentManager().executePendingTransactions();
		final View detail = f.getFragmentManager().findFragmentById(R.id.content).getView();
		waitFor(() -> shown(detail, "银月 金币 1000金").size() == 1);
	}

	@Test
	public void aRowReusedForGoodsWithoutAUnitShowsNone() throws Exception {
		NormalWPResultFragment f = open(new NormalWPResultFragment(), "101");
		View reused = row(f, 0);
		assertTrue(text(reused, R.id.sold_unit_qty).length() > 0);
		// Row 0 showed a unit; item 1 gets an empty qtyRatio and the same view is rebound to it,
		// so the stale unit text would survive unless the adapter clears it.
		f.getItemFromPage(f.getCurrentPage(), 1).qtyRatio = "";
		ListView rows = ((PullToRefreshListView) f.getView().findViewById(R.id.equpitems_lv)).getRefreshableView();
		rows.getAdapter().getView(1, reused, rows);
		assertEquals("", text(reused, R.id.sold_unit_qty));
	}

	/** The views of the page showing that text. */
	private static java.util.ArrayList<View> shown(View root, String text) {
		java.util.ArrayList<View> views = new java.util.ArrayList<View>();
		root.findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
		return views;
	}

	@Test
	public void aDdListOpensItsGoodsWithTheirServicesWorkerLevelsAndAcceptWindow() throws Exception {
		final NormalWPResultFragment f = open(new NormalWPResultFragment(), "111");
		assertEquals(2, f.getPageItemCount(0));
		assertTrue(f.getItemFromPage(f.getCurrentPage(), 0) instanceof GoodsDetail.DdDetail);
		row(f, 0).performClick();
		f.getFragmentManager().executePendingTransactions();
		final View detail = f.getFragmentManager().findFragmentById(R.id.content).getView();
		// The detail fills in after its own fetch, so the first section is waited for and the
		// others are then checked directly.
		waitFor(() -> shown(detail, "购买附加高级服务").size() == 1);
		assertEquals(1, shown(detail, "选择打手等级").size());
		assertEquals(1, shown(detail, "09:00 - 23:00").size());
		// its publish date
		assertEquals(1, shown(detail, "2026-12-01").size());
	}

	@Test
	public void anEmptyListShowsItsNoticeAndIsReported() throws Exception {
		NormalWPResultFragment f = open(new NormalWPResultFragment(), "102");
		assertEquals(View.VISIBLE, f.getView().findViewById(R.id.goods_error_info_ll).getVisibility());
		// The empty search report may reach the server after the notice shows, so the test waits
		// for the entry before reading its category.
		waitFor(() -> server.state.has("empty_searches"));
		assertEquals("102", server.state.getJSONArray("empty_searches").getJSONObject(0).getString("category"));
	}

	@Test
	public void theCdKeyListSortsByPriceAndARowOpensTheDetail() throws Exception {
		CDKeyFragment f = open(new CDKeyFragment(), "103");
		assertEquals(2, f.getPageItemCount(0));
		// Tab 2 sorts the CD keys by price, which puts a different card first, priced 75.
		tab(f, 2);
		assertEquals("魔兽点卡 30天", first(f));
		assertEquals("75", text(row(f, 0), R.id.sale_price));
		row(f, 0).performClick();
		f.getFragmentManager().executePendingTransactions();
		View detail = f.getFragmentManager().findFragmentById(R.id.content).getView();
		// no one is logged in, so the goods are no one's own and can be bought; a CD key is bought
		// without a count
		assertTrue(detail.findViewById(R.id.pay_btn).isEnabled());
		assertNull(detail.findViewById(R.id.buy_num_select));
	}

	@Test
	public void aCustomMatchListsTheOffersAndOpensOneWithItsItems() throws Exception {
		CustomWPMatchResultFragment f = new CustomWPMatchResultFragment();
		f.setSearchParams("团本", 2);
		open(f, "101");
		assertEquals(2, f.getPageItemCount(0));
		assertEquals("2项", text(row(f, 0), R.id.sold_sub_title));
		assertEquals("1项(部分匹配)", text(row(f, 1), R.id.sold_sub_title));
		final GoodsDetail.GoodsItemDetail offer = (GoodsDetail.GoodsItemDetail) f.getItemFromPage(f.getCurrentPage(), 0);
		row(f, 0).performClick();
		waitFor(() -> f.getFragmentManager().findFragmentById(R.id.content) instanceof GoodsDetailFragment);
		// The offer's item count is read once the detail is up; the next test shows it stays 0
		// when the server no longer has the offer.
		assertEquals(2, offer.getItemCount());
		View detail = f.getFragmentManager().findFragmentById(R.id.content).getView();
		java.util.ArrayList<View> sections = new java.util.ArrayList<View>();
		detail.findViewsWithText(sections, "代练项: ", View.FIND_VIEWS_WITH_TEXT);
		assertEquals(2, sections.size());
		// the first item is bought by a count the buyer picks
		assertTrue(detail.findViewById(R.id.buy_num_select) != null);
	}

	@Test
	public void anOfferTakenDownMeanwhileStillOpensButWithoutItems() throws Exception {
		CustomWPMatchResultFragment f = new CustomWPMatchResultFragment();
		f.setSearchParams("团本", 2);
		open(f, "101");
		final GoodsDetail.GoodsItemDetail offer = (GoodsDetail.GoodsItemDetail) f.getItemFromPage(f.getCurrentPage(), 1);
		// The offer was listed, then removed from the server before its row is clicked, so the
		// detail opens with no items and a detail status of 0.
		server.state.getJSONArray("match_offers").remove(1);
		row(f, 1).performClick();
		waitFor(() -> f.getFragmentManager().findFragmentById(R.id.content) instanceof GoodsDetailFragment);
		assertEquals(0, offer.getItemCount());
		assertEquals(0, offer.getDetailStatus());
	}

	@Test
	public void aMatchDetailWithNullItemsStillParses() throws Exception {
		// A null dditems must not stop parseDetail from reading the title.
		com.telralor.game.data.goods.GoodsBase detail = com.telralor.game.ui.goodslist.MatchDetailList.parseDetail(
				new org.json.JSONObject("{\"title\":\"团本代打 史诗难度\",\"dditems\":null}"), "wow", "一区 银月");
		assertEquals("团本代打 史诗难度", detail.title);
	}
}
