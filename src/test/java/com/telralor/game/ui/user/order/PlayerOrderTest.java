/*
 * Drives the buyer's order screens end to end against the test server and checks each result both
 * on screen and in the server's order records. Helpers open PlayerOrderActivity on a tab and wait
 * for an order's row. From there a test reaches one of two detail fragments: the player version,
 * by tapping the row, or the order version, by building PlayerOrderDetailFgt and pushing it over
 * the list. Tests change server records between steps to steer what a screen shows or whether an
 * action is refused. The activity and controller fields hold the latest screen, so every helper
 * reads whatever open last built.
 */
package com.telralor.game.ui.user.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.telralor.game.CommonFragmentActivity;
import com.telralor.game.ServerTestBase;
import com.telralor.game.buyer.PayConfig;
import com.telralor.game.data.order.OrderInfo;
import com.telralor.game.dd.R;
import com.telralor.game.ui.money.PayForHomeOrderFragment;
import com.telralor.game.ui.user.order_exception.OrderExceptionHistory;
import com.telralor.game.ui.user.player.ApplyRefundFgt;
import com.telralor.game.ui.user.player.TipSellerFgt;
import com.telralor.game.ui.user.seller.SellerEntrustTradeFgt;
import com.telralor.game.util.FragmentNavigator;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class PlayerOrderTest extends ServerTestBase {
	/**
	 * Replaced by each call to open; list, top, has and the detail helpers all read it, so they
	 * work only after open has run.
	 */
	private PlayerOrderActivity activity;

	/** The list on the tab in a new activity; the first call logs in, a later one ends the last activity. */
	private PlayerOrderListFgt open(int tab) throws Exception {
		// A null controller means this is the test's first screen, so the buyer logs in once.
		// Later calls tear down the previous activity instead, so only one is live.
		if (controller == null) {
			login("13900000002", "abcdef");
		} else {
			controller.pause().stop().destroy();
		}
		// The pagetype extra selects the tab. setup drives the activity to resumed, so the list
		// fragment exists before top reads it.
		controller = Robolectric.buildActivity(PlayerOrderActivity.class, new Intent().putExtra("pagetype", tab)).setup();
		activity = controller.get();
		return (PlayerOrderListFgt) top();
	}

	/**
	 * Kept so the next open can pause, stop and destroy the previous activity in lifecycle order.
	 */
	private ActivityController<PlayerOrderActivity> controller;

	/** Whether the list shows the order. */
	private boolean has(String orderNo) {
		// Scans the adapter rather than the visible children, so an order counts even when its row
		// is off screen.
		for (int i = 0; i < list().getAdapter().getCount(); i++) {
			if (((OrderInfo) list().getAdapter().getItem(i)).orderNo.equals(orderNo)) {
				return true;
			}
		}
		return false;
	}

	private Fragment top() {
		// Pending transactions run first, so a fragment just pushed by a click is the one found in
		// the content container.
		activity.getSupportFragmentManager().executePendingTransactions();
		return activity.getSupportFragmentManager().findFragmentById(R.id.content);
	}

	private ListView list() {
		return (ListView) activity.findViewById(R.id.player_order_list);
	}

	/** Opens the player version of the detail from the list row of the order, once loaded. */
	private View openDetail(int tab, String orderNo) throws Exception {
		open(tab);
		waitFor(() -> has(orderNo));
		// There is no break, so every matching row is clicked; each click goes through the list's
		// own item handler.
		for (int i = 0; i < list().getAdapter().getCount(); i++) {
			if (((OrderInfo) list().getAdapter().getItem(i)).orderNo.equals(orderNo)) {
				list().performItemClick(null, i, i);
			}
		}
		// The wait ends only when the player detail is on top and its status text is filled, which
		// shows the order has loaded.
		waitFor(() -> top() instanceof com.telralor.game.ui.user.player.PlayerOrderDetailFgt && top().getView() != null
				&& text(top().getView(), R.id.order_status).length() > 0);
		return top().getView();
	}

	/** Opens the order version of the detail over the list, as the list opens the other one. */
	private View openOrderVersion(int tab, String orderNo) throws Exception {
		final PlayerOrderListFgt listFgt = open(tab);
		waitFor(() -> has(orderNo));
		// Built by hand with the list fragment as its owner; setOrderData receives the matching
		// row's OrderInfo.
		PlayerOrderDetailFgt detail = new PlayerOrderDetailFgt();
		for (int i = 0; i < list().getAdapter().getCount(); i++) {
			OrderInfo order = (OrderInfo) list().getAdapter().getItem(i);
			if (order.orderNo.equals(orderNo)) {
				detail.setOrderData(listFgt, order);
			}
		}
		// Pushed over the list fragment through FragmentNavigator, the same way the screens push
		// each other.
		FragmentNavigator.open(listFgt, detail, 0, false);
		waitFor(() -> top() instanceof PlayerOrderDetailFgt && top().getView() != null
				&& text(top().getView(), R.id.order_status).length() > 0);
		return top().getView();
	}

	/** The buttons that the order version adds to its operator bar. */
	private static Button added(View detail, int index) {
		// Skips the three fixed buttons and counts the others in child order. Because found++
		// compares before it increments, index 0 is the first extra button. For children btn1, X,
		// btn2, Y with index 1: X leaves found at 1 without matching, then Y matches. Returns null
		// when there are fewer extra buttons than needed.
		ViewGroup bar = (ViewGroup) detail.findViewById(R.id.order_operator_bar);
		int found = 0;
		for (int i = 0; i < bar.getChildCount(); i++) {
			View child = bar.getChildAt(i);
			if (child instanceof Button && child.getId() != R.id.player_order_btn1 && child.getId() != R.id.player_order_btn2
					&& child.getId() != R.id.player_order_btn3 && found++ == index) {
				return (Button) child;
			}
		}
		return null;
	}

	private static boolean buyerMode(Fragment history) throws Exception {
		// setAccessible lets the test read isBuyer whatever its access; true means the history was
		// opened for the buyer.
		java.lang.reflect.Field field = OrderExceptionHistory.class.getDeclaredField("isBuyer");
		field.setAccessible(true);
		return field.getBoolean(history);
	}

	private static void confirm() {
		// Idling the main looper runs the work the click posted, so its effects can be checked
		// right after.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	private void submitRefund(String orderNo) throws Exception {
		// Must be called just after the tap that opens the refund form.
		assertTrue(top() instanceof ApplyRefundFgt);
		((EditText) top().getView().findViewById(R.id.refund_reason)).setText("不想要了");
		top().getView().findViewById(R.id.refund_submit).performClick();
		// Ends once the server holds state 100 for the order and the form is no longer on top.
		waitFor(() -> server.order(orderNo).optInt("state") == 100 && !(top() instanceof ApplyRefundFgt));
	}

	@Test
	public void theListShowsEachStateRefreshesAndARowOpensTheDetail() throws Exception {
		// Tab 1 holds 002 and 004 but not 001; tab 0 holds 001 but not 002.
		open(1);
		waitFor(() -> has("B20261203002") && has("B20261203004") && !has("B20261203001"));
		open(0);
		waitFor(() -> has("B20261203001") && !has("B20261203002"));
		// Moving 001 to state 1 on the server and tapping refresh must drop it from tab 0, which
		// shows that the refresh reloads from the server.
		server.order("B20261203001").put("state", 1);
		activity.findViewById(R.id.title_right_img).performClick();
		waitFor(() -> !has("B20261203001"));

		// Order 003 on tab 2 shows the receipt label on button 2.
		View detail = openDetail(2, "B20261203003");
		assertEquals("B20261203003", text(detail, R.id.orderdetail_product_no));
		assertEquals("确认收货", text(detail, R.id.player_order_btn2));
		// this version does not copy the order number, so it shows no button for it
		assertEquals(View.GONE, detail.findViewById(R.id.orderno_copy_btn).getVisibility());
	}

	@Test
	public void theSurchargeIsPaidOrRejectedAndTheDdExceptionsOpenForTheBuyer() throws Exception {
		View detail = openDetail(1, "B20261203002");
		// The accept bar appears once the pending surcharge of 30 has loaded.
		waitFor(() -> detail.findViewById(R.id.order_accept_bar).getVisibility() == View.VISIBLE);
		assertEquals("商家请求补差价30", text(detail, R.id.order_status));
		detail.findViewById(R.id.view_adjust_detail).performClick();
		assertEquals("原单只含前八个首领，多打两个首领需补差价30元",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Agreeing starts the pay screen for result, carrying PayForHomeOrderFragment and a
		// PayConfig for extra money of 30.
		detail.findViewById(R.id.player_agree_btn).performClick();
		Intent pay = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(PayForHomeOrderFragment.class.getName(), pay.getStringExtra("fragment class name"));
		PayConfig config = (PayConfig) pay.getSerializableExtra("pay_config");
		assertEquals(PayConfig.MODE_ADD_ORDER_MONEY, config.payMode);
		assertEquals(30f, config.amount, 0.001f);

		// Declining goes through a confirm dialog. Once the server records adjust_state 2, the
		// detail reloads and button 1 opens the DD exception history in buyer mode.
		detail.findViewById(R.id.player_decline_btn).performClick();
		confirm();
		waitFor(() -> server.order("B20261203002").optInt("adjust_state") == 2);
		waitFor(() -> detail.findViewById(R.id.player_order_btn1).getVisibility() == View.VISIBLE);
		assertEquals("查看代练异常", text(detail, R.id.player_order_btn1));
		detail.findViewById(R.id.player_order_btn1).performClick();
		assertTrue(top() instanceof OrderExceptionHistory && buyerMode(top()));
	}

	@Test
	public void anEntrustedOrderOpensTheBuyersEntrustForm() throws Exception {
		// D20261201001 is entrusted, so its detail shows the entrust row that leads to the form.
		View detail = openDetail(1, "D20261201001");
		assertEquals(View.VISIBLE, detail.findViewById(R.id.look_entrust_trade_ll).getVisibility());
		detail.findViewById(R.id.order_entrust_trade).performClick();
		assertTrue(top() instanceof SellerEntrustTradeFgt);
		top().getView().findViewById(R.id.entrust_submit).performClick();
		waitFor(() -> "已委托交易".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void anUnpaidAnswerKeepsTheOrderAndResultSixReloads() throws Exception {
		View detail = openDetail(0, "B20261203001");
		detail.findViewById(R.id.player_order_btn2).performClick();
		// Kept so results can later be replayed into the order activity as answers to this
		// request.
		ShadowActivity.IntentForResult pay = shadowOf(activity).getNextStartedActivityForResult();
		// The cashier activity is built from the started intent, so the pay screen itself runs.
		Activity cashier = Robolectric.buildActivity(CommonFragmentActivity.class, pay.intent).setup().get();
		cashier.findViewById(R.id.pay_alipay).performClick();
		cashier.findViewById(R.id.pay_submit).performClick();
		waitFor(cashier::isFinishing);
		// Submitting ends with RESULT_CANCELED, and the server still holds state 0.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(cashier).getResultCode());
		assertEquals(0, server.order("B20261203001").getInt("state"));

		// With the order now paid and at state 1, result code 6 makes the detail reload and offer
		// the SMS notice.
		server.markPaid("B20261203001");
		server.order("B20261203001").put("state", 1);
		shadowOf(activity).receiveResult(pay.intent, 6, null);
		waitFor(() -> "短信通知卖家发货".equals(text(detail, R.id.player_order_btn1)));
		// Sending the notice sets sms_notified and hides the button.
		detail.findViewById(R.id.player_order_btn1).performClick();
		waitFor(() -> server.order("B20261203001").optInt("sms_notified") == 1);
		waitFor(() -> detail.findViewById(R.id.player_order_btn1).getVisibility() == View.GONE);

		// A cancelled result instead returns to the list.
		shadowOf(activity).receiveResult(pay.intent, Activity.RESULT_CANCELED, null);
		assertTrue(top() instanceof PlayerOrderListFgt);
	}

	@Test
	public void refundAndReceipt() throws Exception {
		View detail = openDetail(1, "B20261203004");
		// A paid order on tab 1 offers a refund on button 2.
		assertEquals("申请退款", text(detail, R.id.player_order_btn2));
		detail.findViewById(R.id.player_order_btn2).performClick();
		submitRefund("B20261203004");

		// Receipt goes through a confirm and moves the order to state 3.
		View received = openDetail(2, "B20261203003");
		received.findViewById(R.id.player_order_btn2).performClick();
		confirm();
		waitFor(() -> server.order("B20261203003").getInt("state") == 3);
		waitFor(() -> "已确认收货".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void theMenuTipsTheSellerAndDeletes() throws Exception {
		openDetail(2, "B20261203003");
		// In a tab 2 detail, the first menu item opens the tip form; the 5 typed there is stored
		// as the tip.
		activity.findViewById(R.id.title_right_img).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ShadowLooper.idleMainLooper();
		assertTrue(top() instanceof TipSellerFgt);
		((EditText) top().getView().findViewById(R.id.form_input)).setText("5");
		top().getView().findViewById(R.id.form_submit).performClick();
		waitFor(() -> "打赏成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(5, server.order("B20261203003").optDouble("tip"), 0.001);

		// For the unpaid order, the first menu item deletes, after a confirmation.
		openDetail(0, "B20261203001");
		activity.findViewById(R.id.title_right_img).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ShadowLooper.idleMainLooper();
		confirm();
		waitFor(() -> server.order("B20261203001").optBoolean("deleted"));
	}

	@Test
	public void aRefusalShowsItsMessageAndLeavesTheOrder() throws Exception {
		View detail = openDetail(2, "B20261203003");
		// The server moves the order to state 3 behind the shown detail, so the receipt is refused
		// with a toast and the button label stays the same.
		server.order("B20261203003").put("state", 3);
		detail.findViewById(R.id.player_order_btn2).performClick();
		confirm();
		waitFor(() -> "该订单不能确认收货".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("确认收货", text(detail, R.id.player_order_btn2));

		// Set back to 2 so the order is still listed on tab 2, then set to 3 again once the order
		// version is open.
		server.order("B20261203003").put("state", 2);
		View other = openOrderVersion(2, "B20261203003");
		server.order("B20261203003").put("state", 3);
		// Extra button 1 is receipt in this version; after the refusal the detail stays on top.
		added(other, 1).performClick();
		confirm();
		waitFor(() -> "该订单不能确认收货".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(top() instanceof PlayerOrderDetailFgt);
	}

	@Test
	public void theOrderVersionLoadsCopiesPaysAndCancels() throws Exception {
		// Unlike the player version, this one shows a copy button that puts the order number on
		// the clipboard.
		View detail = openOrderVersion(0, "B20261203001");
		assertEquals("B20261203001", text(detail, R.id.orderdetail_product_no));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.orderno_copy_btn).getVisibility());
		detail.findViewById(R.id.orderno_copy_btn).performClick();
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("B20261203001", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

		// Extra button 0 pays, and its PayConfig names the order.
		added(detail, 0).performClick();
		ShadowActivity.IntentForResult pay = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals("B20261203001", ((PayConfig) pay.intent.getSerializableExtra("pay_config")).orderNo);
		// A cancelled result returns to the list without changing the order's state.
		shadowOf(activity).receiveResult(pay.intent, Activity.RESULT_CANCELED, null);
		assertTrue(top() instanceof PlayerOrderListFgt);
		assertEquals(0, server.order("B20261203001").getInt("state"));

		openOrderVersion(0, "B20261203001");
		((PlayerOrderDetailFgt) top()).cancelOrder();
		confirm();
		waitFor(() -> "删除订单成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(server.order("B20261203001").optBoolean("deleted"));
		assertFalse(top() instanceof PlayerOrderDetailFgt);
	}

	@Test
	public void theOrderVersionReceivesRefundsAndListsExceptions() throws Exception {
		// Extra button 1 confirms receipt, and the detail closes back to the list.
		added(openOrderVersion(2, "B20261203003"), 1).performClick();
		confirm();
		waitFor(() -> server.order("B20261203003").getInt("state") == 3 && top() instanceof PlayerOrderListFgt);

		// For the paid order, extra button 0 shows a dialog whose positive button,
		// android.R.id.button1, opens the refund form.
		added(openOrderVersion(1, "B20261203004"), 0).performClick();
		ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
		submitRefund("B20261203004");

		// re_entrust plus a count of 1 make the order version put the exception history button
		// first.
		server.order("B20261203002").put("re_entrust", 1).put("dd_exception_cnt", 1);
		View dd = openOrderVersion(1, "B20261203002");
		assertEquals("查看代练异常", added(dd, 0).getText().toString());
		added(dd, 0).performClick();
		assertTrue(top() instanceof OrderExceptionHistory && buyerMode(top()));
	}
}
