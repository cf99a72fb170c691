/*
 * Drives MyJoinBidsFrag, which lists the bids the logged-in user has quoted: the login gate, a row
 * and the quote it opens, paging with BidTaskTest's helpers, and the empty notice. Unlike the bid
 * screen it needs no category, so host is called on a new fragment directly.
 */
package com.telralor.game.ui.main.bid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import com.telralor.game.ServerTestBase;
import com.telralor.game.dd.R;
import com.telralor.game.ui.login.LoginActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

public class MyJoinBidsTest extends ServerTestBase {

	@Test
	public void loggedOutAsksForLoginAndLeavesWithoutIt() {
		MyJoinBidsFrag f = host(new MyJoinBidsFrag());
		ShadowActivity.IntentForResult login = shadowOf(f.getActivity()).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
		shadowOf(f.getActivity()).receiveResult(login.intent, 0, null);
		assertTrue(f.getActivity().isFinishing());
	}

	@Test
	public void listsTheBidsTheUserQuotedAndARowOpensTheQuote() throws Exception {
		login("13800000001", "123456");
		final MyJoinBidsFrag f = host(new MyJoinBidsFrag());
		assertEquals("我竞标的悬赏", text(f.getActivity().getWindow().getDecorView(), R.id.title_text));
		final ListView list = (ListView) f.getView().findViewById(android.R.id.list);
		waitFor(() -> list.getAdapter().getCount() == 1);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("求带团本 史诗难度", text(row, R.id.bid_title));
		assertEquals("我的报价:280元", text(row, R.id.view_mybid_result_btn));
		row.findViewById(R.id.bid_item_container).performClick();
		f.getFragmentManager().executePendingTransactions();
		// Opening a quote hides this list fragment and puts the quote fragment in R.id.content.
		assertTrue(f.isHidden());
		assertTrue(f.getFragmentManager().findFragmentById(R.id.content) instanceof BidQuoteFragment);
	}

	@Test
	public void pullingAtTheEndAddsTheNextPage() throws Exception {
		login("13800000001", "123456");
		BidTaskTest.moreBids(server);
		final MyJoinBidsFrag f = host(new MyJoinBidsFrag());
		final ListView list = (ListView) f.getView().findViewById(android.R.id.list);
		waitFor(() -> list.getAdapter().getCount() == 50);
		// The adapter is read from the android.R.id.list view, while the pull gesture goes to the
		// R.id.myQuotes_lv view instead.
		BidTaskTest.pullAtTheEnd(f.getView().findViewById(R.id.myQuotes_lv), list);
		waitFor(() -> list.getAdapter().getCount() == 51);
	}

	@Test
	public void aUserWhoQuotedNothingSeesTheEmptyNotice() throws Exception {
		login("13900000002", "abcdef");
		// Removing the first quote of the third bid leaves this user with none, which must bring
		// up the empty notice instead of rows.
		server.state.getJSONArray("bids").getJSONObject(2).getJSONArray("quotes").remove(0);
		final MyJoinBidsFrag f = host(new MyJoinBidsFrag());
		waitFor(() -> f.getView().findViewById(R.id.goods_error_info_ll).getVisibility() == View.VISIBLE);
	}
}
