/*
 * Drives the bid screen of category 104 for a logged-out user, a buyer with neither a game role
 * nor a shop, and a seller whose roles are loaded. open hosts BidTaskFragment without waiting, so
 * each test waits on the list it reads, and top reports which fragment holds R.id.content after a
 * click. moreBids and pullAtTheEnd are package-level so MyJoinBidsTest can page its list the same
 * way.
 */
package com.telralor.game.ui.main.bid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.telralor.game.GameApp;
import com.telralor.game.ServerTestBase;
import com.telralor.game.dd.R;
import com.telralor.game.master.game.category.GameCategory;
import com.telralor.game.ui.component.pulltorefresh.PullToRefreshListView;
import com.telralor.game.ui.login.LoginActivity;
import com.telralor.game.ui.main.CatalogueTestAccess;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The bids of a game: the login gate, my bids and their quotes, publishing and quoting. */
public class BidTaskTest extends ServerTestBase {

	/** 50 more copies of the seed's first bid, so that its list has a second page. */
	static void moreBids(standin.MarketServer server) throws Exception {
		org.json.JSONArray bids = server.state.getJSONArray("bids");
		for (int i = 0; i < 50; i++) {
			// Each copy is parsed from bid 0's JSON text, so putting a new bid_id touches only the
			// copy, and ids B90 to B949 keep all 50 distinct. With the seed's one matching bid,
			// the tests then expect 50 rows on the first page and 51 after the next.
			bids.put(new org.json.JSONObject(bids.getJSONObject(0).toString()).put("bid_id", "B9" + i));
		}
	}

	/** Scrolls the list to its end and drags it up there, which asks for its next page. */
	static void pullAtTheEnd(View pull, ListView list) {
		// Selecting the last row puts the list at its end, and idling the main looper lets that
		// scroll settle before the touches.
		list.setSelection(list.getAdapter().getCount() - 1);
		ShadowLooper.idleMainLooper();
		long t = SystemClock.uptimeMillis();
		// The gesture goes down at y 250, moves to 150 and then 10, and lifts there: a 240-pixel
		// upward drag over 70 ms, read as a pull from the end.
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 250, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 150, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_MOVE, 100, 10, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 70, MotionEvent.ACTION_UP, 100, 10, 0));
	}

	private static BidTaskFragment open() throws Exception {
		CatalogueTestAccess.loadGame("wow");
		GameCategory bids = GameApp.getGameManager(null).findCategory("wow", "104");
		BidTaskFragment f = new BidTaskFragment();
		f.setGameCategory(bids);
		return host(f);
	}

	private static ListView list(BidTaskFragment f, int id) {
		return ((PullToRefreshListView) f.getView().findViewById(id)).getRefreshableView();
	}

	private static Fragment top(Fragment f) {
		// Pending transactions run first, so a fragment pushed by the preceding click is found; if
		// none was pushed the result is still f.
		f.getFragmentManager().executePendingTransactions();
		return f.getFragmentManager().findFragmentById(R.id.content);
	}

	@Test
	public void loggedOutAsksForLoginAndLeavesWithoutIt() throws Exception {
		BidTaskFragment f = open();
		ShadowActivity.IntentForResult login = shadowOf(f.getActivity()).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
		// A result code of 0, the platform's cancelled code, means leaving login without logging
		// in, and it must finish the activity.
		shadowOf(f.getActivity()).receiveResult(login.intent, 0, null);
		assertTrue(f.getActivity().isFinishing());
	}

	@Test
	public void myBidsShowTheirQuotesAndPublishingNeedsAGameRole() throws Exception {
		login("13900000002", "abcdef");
		final BidTaskFragment f = open();
		assertEquals("悬赏", text(f.getActivity().getWindow().getDecorView(), R.id.title_text));
		final ListView mine = list(f, R.id.mybids_lv);
		waitFor(() -> mine.getAdapter().getCount() == 1);
		View row = mine.getAdapter().getView(0, null, mine);
		assertEquals("求带团本 史诗难度", text(row, R.id.bid_title));
		assertEquals("1个报价", text(row, R.id.view_mybid_result_btn));

		// This user has no game role, so publishing only shows a toast and pushes nothing.
		f.getView().findViewById(R.id.publish_bid).performClick();
		assertEquals("请先添加游戏收货角色!", ShadowToast.getTextOfLatestToast());
		assertTrue(top(f) == f);

		row.findViewById(R.id.view_mybid_result_btn).performClick();
		Fragment quotes = top(f);
		assertTrue(quotes instanceof BidQuotesDetailFragment);
		assertTrue(text(quotes.getView(), R.id.simple_page_text).contains("风行商行: 280元"));
	}

	@Test
	public void pullingAtTheEndAddsTheNextPage() throws Exception {
		login("13900000002", "abcdef");
		moreBids(server);
		final BidTaskFragment f = open();
		final ListView mine = list(f, R.id.mybids_lv);
		waitFor(() -> mine.getAdapter().getCount() == 50);
		pullAtTheEnd(f.getView().findViewById(R.id.mybids_lv), mine);
		waitFor(() -> mine.getAdapter().getCount() == 51);
	}

	@Test
	public void quotingOthersBidsNeedsAnOpenedShop() throws Exception {
		login("13900000002", "abcdef");
		final BidTaskFragment f = open();
		// tab_2 shows other users' bids; this user has quoted 140 on the one listed but has not
		// opened a shop, so clicking the row is refused.
		f.getView().findViewById(R.id.tab_2).performClick();
		final ListView others = list(f, R.id.otherbids_lv);
		waitFor(() -> others.getAdapter().getCount() == 1);
		View row = others.getAdapter().getView(0, null, others);
		assertEquals("刷声望 崇拜", text(row, R.id.bid_title));
		assertEquals("我的报价:140元", text(row, R.id.view_mybid_result_btn));
		row.findViewById(R.id.bid_item_container).performClick();
		assertEquals("请先开通卖家!", ShadowToast.getTextOfLatestToast());
		assertTrue(top(f) == f);
	}

	@Test
	public void aSellerQuotesAndWithARolePublishes() throws Exception {
		login("13800000001", "123456");
		final boolean[] loaded = {false};
		// Roles are loaded and awaited before the screen opens so that publishing finds one; the
		// one-element array lets the callback set a flag the wait can read.
		GameApp.getUserManager(null).loadRoles(new com.telralor.game.master.RequestCallback() {
			@Override
			public void onResult(Object tag, String body, boolean ok) {
				loaded[0] = true;
			}
		});
		waitFor(() -> loaded[0]);
		final BidTaskFragment f = open();
		f.getView().findViewById(R.id.tab_2).performClick();
		final ListView others = list(f, R.id.otherbids_lv);
		waitFor(() -> others.getAdapter().getCount() == 1);
		others.getAdapter().getView(0, null, others).findViewById(R.id.bid_item_container).performClick();
		assertTrue(top(f) instanceof BidQuoteFragment);
		// Popping the quote fragment returns the content to f before its publish button is used.
		f.getFragmentManager().popBackStackImmediate();
		f.getView().findViewById(R.id.publish_bid).performClick();
		assertTrue(top(f) instanceof BidPublishFragment);
	}
}
