/*
 * Drives PersonalPageFragment, the user's own page, logged out and logged in as a buyer or a
 * seller. loggedIn logs in, hosts the page and waits for the message tip as the sign that user
 * data has arrived; tips and click read a badge or the intent an entry starts. Tests change the
 * server's user and order records to check that badges, the on-sale switch and the worker assign
 * switch follow what the server returns or refuses.
 */
package com.telralor.game.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.telralor.game.CommonFragmentActivity;
import com.telralor.game.ServerTestBase;
import com.telralor.game.chongnengbase.ui.SwitchView;
import com.telralor.game.chongnengbase.ui.TipsTextView;
import com.telralor.game.dd.R;
import com.telralor.game.ui.login.LoginActivity;
import com.telralor.game.ui.main.PaoJieDan.SelectGameForPaojieDanFrag;
import com.telralor.game.ui.main.bid.MyJoinBidsFrag;
import com.telralor.game.ui.user.balance.BalanceActivity;
import com.telralor.game.ui.user.order.PlayerOrderActivity;
import com.telralor.game.ui.user.player.gamerole.ManageGameRoleActivity;
import com.telralor.game.ui.user.seller.SellerDDActivity;
import com.telralor.game.ui.user.seller.SellerOrderActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class PersonalPageTest extends ServerTestBase {

	@After
	public void playerEdition() {
		// The worker.edition property is global to the JVM, so it is cleared after each test to
		// keep one test's edition from reaching the next.
		System.clearProperty("worker.edition");
	}

	private static String tips(PersonalPageFragment f, int id) {
		return ((TipsTextView) f.getView().findViewById(id)).getTipsText();
	}

	private static Intent click(PersonalPageFragment f, int id) {
		f.getView().findViewById(id).performClick();
		return shadowOf(f.getActivity()).getNextStartedActivity();
	}

	private PersonalPageFragment loggedIn(String phone, String password) throws Exception {
		login(phone, password);
		final PersonalPageFragment f = host(new PersonalPageFragment());
		waitFor(() -> tips(f, R.id.personal_msg).length() > 0);
		return f;
	}

	@Test
	public void loggedOutAnEntryLogsInFirstThenOpens() throws Exception {
		PersonalPageFragment f = host(new PersonalPageFragment());
		assertEquals(View.VISIBLE, f.getView().findViewById(R.id.personal_unlogin_info_manage).getVisibility());
		assertEquals(View.GONE, f.getView().findViewById(R.id.personal_login_info_manage).getVisibility());
		// While logged out, the asset entry starts login for a result instead of the balance
		// screen; once the login result arrives, the page goes on to open balance with the
		// startfgt extra and the logged-in panel replaces the logged-out one.
		f.getView().findViewById(R.id.personal_asset).performClick();
		ShadowActivity.IntentForResult login = shadowOf(f.getActivity()).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
		login("13900000002", "abcdef");
		shadowOf(f.getActivity()).receiveResult(login.intent, LoginActivity.RESULT_LOGGED_IN, null);
		Intent balance = shadowOf(f.getActivity()).getNextStartedActivity();
		assertEquals(BalanceActivity.class.getName(), balance.getComponent().getClassName());
		assertEquals("balancefgt", balance.getStringExtra("startfgt"));
		assertEquals(View.VISIBLE, f.getView().findViewById(R.id.personal_login_info_manage).getVisibility());
		assertEquals("小李", text(f.getView(), R.id.personal_nickname));
	}

	@Test
	public void loggedInShowsTheUserAndTheCappedTips() throws Exception {
		// With 150 messages on the server, the message badge is capped and shows 99+.
		server.state.getJSONArray("users").getJSONObject(0).put("msg_count", 150);
		PersonalPageFragment f = loggedIn("13800000001", "123456");
		assertEquals("风行商行", text(f.getView(), R.id.personal_nickname));
		assertEquals("信誉积分: 1200", text(f.getView(), R.id.user_credit));
		assertEquals("99+", tips(f, R.id.personal_msg));
		assertEquals("New", tips(f, R.id.personal_sign));
		// the three paid orders the seller has not taken yet
		assertEquals("3", tips(f, R.id.order_seller_wait_process));
	}

	@Test
	public void pullingThePageReloadsTheTips() throws Exception {
		login("13900000002", "abcdef");
		final PersonalPageFragment f = host(new PersonalPageFragment());
		waitFor(() -> tips(f, R.id.personal_benefit).equals("1"));
		// Claiming the order's benefit on the server should clear the badge, but only once the
		// page reloads.
		server.order("D20261201001").put("fuli_claimed", true);
		View pull = f.getView().findViewById(R.id.personal_pull_refresh);
		long t = SystemClock.uptimeMillis();
		// The drag starts at y 10 and moves down to 400 before lifting, a pull from the top, the
		// opposite direction to BidTaskTest's pull at the end.
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 200, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_MOVE, 100, 400, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 70, MotionEvent.ACTION_UP, 100, 400, 0));
		waitFor(() -> tips(f, R.id.personal_benefit).isEmpty());
	}

	@Test
	public void sellerOnSaleSwitchFollowsTheServerAndItsRefusal() throws Exception {
		PersonalPageFragment f = loggedIn("13800000001", "123456");
		f.getView().findViewById(R.id.seller_manage_linarlayout).performClick();
		assertEquals(View.VISIBLE, f.getView().findViewById(R.id.seller_detail_info_ll).getVisibility());
		final View root = f.getView();
		SwitchView onSale = (SwitchView) root.findViewById(R.id.onsale_mode_switch_btn);
		assertTrue(onSale.isOn());
		assertEquals("已参加", text(root, R.id.join_bd_status));
		// Turning the switch off is sent to the server, which stores shop_active 0, and the
		// description changes only after the reply.
		onSale.performClick();
		waitFor(() -> text(root, R.id.onsale_mode_des).equals("营业状态[暂停营业]"));
		assertEquals(0, server.state.getJSONArray("users").getJSONObject(0).getInt("shop_active"));
		assertEquals("您已暂停营业, 所售商品将不被搜索到!", ShadowToast.getTextOfLatestToast());
		// With is_mall_my_seller at 0 the server refuses to reopen the shop; while a request runs
		// the description reads 营业状态[...], so the wait ends when the reply arrives, and the switch
		// must then fall back to off.
		server.state.getJSONArray("users").getJSONObject(0).put("is_mall_my_seller", 0);
		onSale.performClick();
		waitFor(() -> !text(root, R.id.onsale_mode_des).equals("营业状态[...]"));
		assertEquals("营业状态[暂停营业]", text(root, R.id.onsale_mode_des));
		assertFalse(onSale.isOn());
	}

	@Test
	public void workerAssignSwitchInTheWorkerEdition() throws Exception {
		// Set before loggedIn hosts the page, so the page is built as the worker edition with its
		// worker controls.
		System.setProperty("worker.edition", "true");
		PersonalPageFragment f = loggedIn("13800000001", "123456");
		f.getView().findViewById(R.id.worker_ctrl_ll).performClick();
		assertEquals(View.VISIBLE, f.getView().findViewById(R.id.worker_detail_info_ll).getVisibility());
		final SwitchView assign = (SwitchView) f.getView().findViewById(R.id.allow_assign_switch_btn);
		assign.performClick();
		waitFor(() -> server.state.getJSONArray("users").getJSONObject(0).getInt("allow_assign") == 1);
		// Both the server record and the locally held user info must show assignment allowed.
		waitFor(() -> com.telralor.game.GameApp.getUserManager(null).getUserInfo().isAllowAssign());
		// Without a verified identity the server refuses turning assignment off, so after the
		// toast the switch stays on.
		server.state.getJSONArray("users").getJSONObject(0).put("verify_state", 0);
		assign.performClick();
		waitFor(() -> "请先完成实名认证".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(assign.isOn());
	}

	@Test
	public void entriesOpenTheirScreensWithTheirExtras() throws Exception {
		PersonalPageFragment f = loggedIn("13800000001", "123456");
		f.getView().findViewById(R.id.player_manage_linarlayout).performClick();
		assertEquals(2, click(f, R.id.player_order_confirm).getIntExtra("pagetype", -1));
		assertEquals(PlayerOrderActivity.class.getName(), click(f, R.id.player_order_wait_pay).getComponent().getClassName());
		assertEquals(0, click(f, R.id.personal_role_mage_ll).getIntExtra("action", -1));
		f.getView().findViewById(R.id.seller_manage_linarlayout).performClick();
		Intent seller = click(f, R.id.order_seller_refund_btn);
		assertEquals(SellerOrderActivity.class.getName(), seller.getComponent().getClassName());
		assertEquals(3, seller.getIntExtra("pagetype", -1));
		// Seller_Identify_Key is 0 for the seller's refund entry and 1 for the worker's deliver
		// entry.
		assertEquals(0, seller.getIntExtra("Seller_Identify_Key", -1));
		assertEquals(1, click(f, R.id.order_worker_wait_deliver).getIntExtra("Seller_Identify_Key", -1));
		assertEquals(SellerDDActivity.class.getName(), click(f, R.id.seller_dd_ll).getComponent().getClassName());
		// The role entry is clicked a second time here to check the screen it opens, after its
		// action extra was checked above.
		assertEquals(ManageGameRoleActivity.class.getName(), click(f, R.id.personal_role_mage_ll).getComponent().getClassName());
		f.getView().findViewById(R.id.worker_jiedan).performClick();
		// These two entries start a screen for a result that names its fragment in
		// CommonFragmentActivity.EXTRA_FRAGMENT; the jiedan entry also passes Mode_Key 0.
		ShadowActivity.IntentForResult jiedan = shadowOf(f.getActivity()).getNextStartedActivityForResult();
		assertEquals(SelectGameForPaojieDanFrag.class.getName(), jiedan.intent.getStringExtra(CommonFragmentActivity.EXTRA_FRAGMENT));
		assertEquals(0, jiedan.intent.getIntExtra("Mode_Key", -1));
		f.getView().findViewById(R.id.my_join_bids_ll).performClick();
		assertEquals(MyJoinBidsFrag.class.getName(), shadowOf(f.getActivity()).getNextStartedActivityForResult()
				.intent.getStringExtra(CommonFragmentActivity.EXTRA_FRAGMENT));
	}
}
