/*
 * Drives the seller's order list and detail screens against the test server. open logs in as the
 * seller and starts SellerOrderActivity on a tab with a role, either seller or worker. The list
 * fragment keeps an adapter and an order list per tab. Rows are built straight from those
 * adapters, while taps on rows, menus and dialogs push detail and form fragments that top finds
 * after running pending transactions. Each step is confirmed by a change in the server's order
 * record or by the latest toast.
 */
package com.telralor.game.ui.user.seller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;

import com.telralor.game.ServerTestBase;
import com.telralor.game.dd.R;
import com.telralor.game.ui.main.LayoutBuilder;
import com.telralor.game.ui.main.snapshot.SnapshotFragment;
import com.telralor.game.ui.user.player.ApplyRefundFgt;
import com.telralor.game.ui.user.seller.ordermage.RequireOrderAddMoneyFgt;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class SellerOrderTest extends ServerTestBase {

	private SellerOrderActivity open(int tab, int role) throws Exception {
		// Logs in on every call; the Seller_Identify_Key extra picks the role whose orders the
		// list loads.
		login("13800000001", "123456");
		return Robolectric.buildActivity(SellerOrderActivity.class, new Intent()
				.putExtra("pagetype", tab).putExtra("Seller_Identify_Key", role)).setup().get();
	}

	private static SellerOrderListFgt list(Activity a) {
		// Runs no pending transactions; it is used right after setup, while the list is still the
		// content fragment.
		return (SellerOrderListFgt) ((SellerOrderActivity) a).getSupportFragmentManager().findFragmentById(R.id.content);
	}

	private static Fragment top(Activity a) {
		((SellerOrderActivity) a).getSupportFragmentManager().executePendingTransactions();
		return ((SellerOrderActivity) a).getSupportFragmentManager().findFragmentById(R.id.content);
	}

	/** The rows of the tab's list, made by its adapter. */
	private static View row(SellerOrderListFgt f, int tab, int position) {
		// Builds a fresh row view from the tab's adapter, so it shows the adapter's current data
		// rather than a row on screen.
		return f.listAdapters[tab].getView(position, null, null);
	}

	private static int count(SellerOrderListFgt f, int tab) {
		return f.listAdapters[tab].getCount();
	}

	private static void clickDialog(int button) {
		// Idling the looper runs the work that the dialog click posted.
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void tabsLoadByStateAndARowTapTakesTheOrder() throws Exception {
		final SellerOrderActivity a = open(SellerOrderListFgt.TAB_ACCEPT, SellerOrderListFgt.TYPE_SELLER);
		final SellerOrderListFgt f = list(a);
		// The accept tab starts with three orders, and row 1 is D20261201001.
		waitFor(() -> count(f, 0) == 3);
		assertEquals("D20261201001", text(row(f, 0, 1), R.id.order_no));
		// Tapping row 2 takes D20261202001, which then leaves the tab.
		row(f, 0, 2).performClick();
		waitFor(() -> server.order("D20261202001").optInt("is_take_order") == 1);
		waitFor(() -> count(f, 0) == 2);
		// Another order moved to state 2 on the server goes away on refresh.
		server.order("D20261201001").put("state", 2);
		a.findViewById(R.id.title_right_img).performClick();
		waitFor(() -> count(f, 0) == 1);

		// Each tab loads by state: three orders to confirm, one to refund and one complete.
		f.tabIndicator.setCurrentItem(SellerOrderListFgt.TAB_CONFIRM);
		waitFor(() -> count(f, SellerOrderListFgt.TAB_CONFIRM) == 3);
		f.tabIndicator.setCurrentItem(SellerOrderListFgt.TAB_TO_REFUND);
		waitFor(() -> count(f, SellerOrderListFgt.TAB_TO_REFUND) == 1);
		f.tabIndicator.setCurrentItem(SellerOrderListFgt.TAB_COMPLETE);
		waitFor(() -> count(f, SellerOrderListFgt.TAB_COMPLETE) == 1);
	}

	@Test
	public void workerOrdersAndTheLiveFlag() throws Exception {
		final SellerOrderActivity a = open(SellerOrderListFgt.TAB_TO_SEND, SellerOrderListFgt.TYPE_SELLER);
		final SellerOrderListFgt f = list(a);
		waitFor(() -> count(f, 1) == 3);
		// The first order to send is not live; tapping start sets living to 1, and a rebuilt row
		// shows the end label.
		View item = row(f, 1, 0);
		assertEquals("开始直播", text(item, R.id.order_zhibo_btn));
		item.findViewById(R.id.order_zhibo_btn).performClick();
		waitFor(() -> server.order("D20261202002").optInt("living") == 1);
		assertEquals("结束直播", text(row(f, 1, 0), R.id.order_zhibo_btn));

		// Under the worker role only two orders show, the first being D20261202006.
		final SellerOrderActivity w = open(SellerOrderListFgt.TAB_TO_SEND, SellerOrderListFgt.TYPE_WORKER);
		final SellerOrderListFgt worker = list(w);
		waitFor(() -> count(worker, 1) == 2);
		assertEquals("D20261202006", text(row(worker, 1, 0), R.id.order_no));
		// the worker of a subcontracted DD order reports its problems as its seller does
		row(worker, 1, 1).performClick();
		waitFor(() -> top(w) instanceof SellerOrderDetailFgt && top(w).getView() != null
				&& top(w).getView().findViewById(R.id.order_operator_bar).getVisibility() == View.VISIBLE);
		top(w).getView().findViewById(R.id.dd_problem_btn).performClick();
		// Kind 0 in the problem grid records an exception under D20261202008.
		LayoutBuilder.getSectionGridView(top(w).getView(), 0).performItemClick(null, 0, 0);
		waitFor(() -> server.state.getJSONObject("order_exceptions").has("D20261202008"));
	}

	@Test
	public void detailAcceptsOrDeclines() throws Exception {
		final SellerOrderActivity a = open(SellerOrderListFgt.TAB_ACCEPT, SellerOrderListFgt.TYPE_SELLER);
		final SellerOrderListFgt f = list(a);
		waitFor(() -> count(f, 0) == 3);
		// Captures the first pending order before taking another order changes the list.
		com.telralor.game.data.order.OrderInfo pending = f.orderLists.get(0).get(0);
		// The deal button of row 2 opens the detail with its accept bar; agreeing and confirming
		// take the order.
		row(f, 0, 2).findViewById(R.id.order_dealbtn).performClick();
		waitFor(() -> top(a) instanceof SellerOrderDetailFgt && top(a).getView() != null
				&& top(a).getView().findViewById(R.id.order_accept_bar).getVisibility() == View.VISIBLE);
		View detail = top(a).getView();
		assertEquals("D20261202001", text(detail, R.id.orderdetail_jb_no));
		detail.findViewById(R.id.seller_agree_btn).performClick();
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		waitFor(() -> server.order("D20261202001").optInt("is_take_order") == 1);
		waitFor(() -> "接单成功.".equals(ShadowToast.getTextOfLatestToast())
				&& detail.findViewById(R.id.order_operator_bar).getVisibility() == View.VISIBLE);

		// a DD order not taken yet can be declined from its detail
		a.onBackPressed();
		// Reopens the untaken first order through showOrderDetail; declining it with a confirm
		// leads to the refund form.
		f.showOrderDetail(pending);
		waitFor(() -> top(a) instanceof SellerOrderDetailFgt && top(a).getView() != null
				&& top(a).getView().findViewById(R.id.order_accept_bar).getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, top(a).getView().findViewById(R.id.seller_decline_btn).getVisibility());
		top(a).getView().findViewById(R.id.seller_decline_btn).performClick();
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		assertTrue(top(a) instanceof ApplyRefundFgt);
		((EditText) top(a).getView().findViewById(R.id.refund_reason)).setText("库存不足");
		top(a).getView().findViewById(R.id.refund_submit).performClick();
		// Submitting the reason moves that order to state 99 on the server.
		waitFor(() -> server.order("D20261130001").getInt("state") == 99);
	}

	@Test
	public void anEntrustedOrderOpensItsEntrustForm() throws Exception {
		final SellerOrderActivity a = open(SellerOrderListFgt.TAB_ACCEPT, SellerOrderListFgt.TYPE_SELLER);
		final SellerOrderListFgt f = list(a);
		waitFor(() -> count(f, 0) == 3);
		// Row 1 of the accept tab is entrusted, so its detail shows the entrust row with the edit
		// label.
		f.showOrderDetail(f.orderLists.get(0).get(1));
		waitFor(() -> top(a) instanceof SellerOrderDetailFgt && top(a).getView() != null
				&& top(a).getView().findViewById(R.id.entrust_trade_ll).getVisibility() == View.VISIBLE);
		assertEquals("修改委托游戏账号", text(top(a).getView(), R.id.entrust_trade_tip_tv));
		top(a).getView().findViewById(R.id.order_entrust_trade).performClick();
		assertTrue(top(a) instanceof SellerEntrustTradeFgt);
		top(a).getView().findViewById(R.id.entrust_submit).performClick();
		waitFor(() -> "已委托交易".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void deliveryEvidenceMenuAndTheDdProblemButton() throws Exception {
		final SellerOrderActivity a = open(SellerOrderListFgt.TAB_TO_SEND, SellerOrderListFgt.TYPE_SELLER);
		final SellerOrderListFgt f = list(a);
		waitFor(() -> count(f, 1) == 3);
		// a taken DD order of delivery type 1 opens the detail
		row(f, 1, 2).performClick();
		waitFor(() -> top(a) instanceof SellerOrderDetailFgt && top(a).getView() != null
				&& top(a).getView().findViewById(R.id.order_operator_bar).getVisibility() == View.VISIBLE);
		final View detail = top(a).getView();
		// Opens the problem grid from the detail.
		detail.findViewById(R.id.dd_problem_btn).performClick();
		// a wrong password of the order in play is reported at once
		LayoutBuilder.getSectionGridView(top(a).getView(), 0).performItemClick(null, 0, 0);
		waitFor(() -> server.state.getJSONObject("order_exceptions").has("D20261202007"));
		// Back leaves the grid, and running pending transactions makes the detail the shown
		// fragment again before its button is tapped.
		a.onBackPressed();
		a.getSupportFragmentManager().executePendingTransactions();

		// Confirming the send asks for the snapshot screen for result, with DeliverKey set.
		detail.findViewById(R.id.seller_confirm_send).performClick();
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		ShadowActivity.IntentForResult snap = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(SnapshotFragment.class.getName(), snap.intent.getStringExtra("fragment class name"));
		assertTrue(snap.intent.getBooleanExtra("DeliverKey", false));
		// The started intent builds the camera activity; taking the picture finishes it and moves
		// the order to state 2.
		Activity camera = Robolectric.buildActivity(com.telralor.game.CommonFragmentActivity.class, snap.intent).setup().get();
		camera.findViewById(R.id.picture_take).performClick();
		waitFor(camera::isFinishing);
		assertEquals(2, server.order("D20261202007").getInt("state"));
		// The OK result is handed back to the order screen.
		shadowOf(a).receiveResult(snap.intent, Activity.RESULT_OK, null);
	}

	@Test
	public void moreMenuOpensTheSellerActions() throws Exception {
		final SellerOrderActivity a = open(SellerOrderListFgt.TAB_TO_SEND, SellerOrderListFgt.TYPE_SELLER);
		final SellerOrderListFgt f = list(a);
		waitFor(() -> count(f, 1) == 3);
		// a taken DD order of delivery type 1 opens the detail
		row(f, 1, 2).performClick();
		waitFor(() -> top(a) instanceof SellerOrderDetailFgt && top(a).getView() != null
				&& top(a).getView().findViewById(R.id.order_operator_bar).getVisibility() == View.VISIBLE);
		a.findViewById(R.id.title_right_img).performClick();
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		// The detail's more menu has four items, and item 1 opens the extra-payment form.
		assertEquals(4, menu.getListView().getAdapter().getCount());
		shadowOf(menu).clickOnItem(1);
		ShadowLooper.idleMainLooper();
		assertTrue(top(a) instanceof RequireOrderAddMoneyFgt);
		a.onBackPressed();

		// subcontracted, the detail shown again offers to cancel the subcontract
		a.findViewById(R.id.title_right_img).performClick();
		// Item 3 opens the subcontract form; submitting it returns to the detail, which now holds
		// the subcontracted identity.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
		ShadowLooper.idleMainLooper();
		View form = top(a).getView();
		((EditText) form.findViewById(R.id.subcontract_accid_et)).setText("13900000002");
		((EditText) form.findViewById(R.id.subcontract_price_et)).setText("200");
		form.findViewById(R.id.subcontract_btn).performClick();
		waitFor(() -> top(a) instanceof SellerOrderDetailFgt && ((SellerOrderDetailFgt) top(a)).orderInfo.identity
				== com.telralor.game.data.order.OrderInfo.IdentityType.EnIdentity_Owner_Subcontract_Normal);
		// The title is the detail title again, and item 2 of the menu now offers to cancel the
		// subcontract.
		assertEquals("订单详情", text(a.getWindow().getDecorView(), R.id.title_text));
		a.findViewById(R.id.title_right_img).performClick();
		menu = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("取消转包", menu.getListView().getAdapter().getItem(2));
	}
}
