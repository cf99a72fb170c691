/*
 * Tests the seller's reporting of DD order problems and the history of those reports, checking
 * screens and the test server's order_exceptions records. Fragments are built by hand, given an
 * OrderInfo parsed from the server's record and then hosted; top follows the pushes that taps
 * make. REPORTED starts with two records and CLEAN with none. Reports are added to these arrays in
 * order, so later checks read records by index. pickPicture plays out the picture round trip that
 * the handler forms need before they submit.
 */
package com.telralor.game.ui.user.order_exception;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.telralor.game.CommonFragmentActivity;
import com.telralor.game.ServerTestBase;
import com.telralor.game.data.order.OrderInfo;
import com.telralor.game.dd.R;
import com.telralor.game.ui.main.LayoutBuilder;
import com.telralor.game.ui.main.snapshot.PictureSelectFragment;
import com.telralor.game.ui.user.order.PlayerOrderActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

public class OrderExceptionTest extends ServerTestBase {
	/**
	 * Starts with two records: row 0 already handled and row 1 still open.
	 */
	private static final String REPORTED = "E20260101001";
	/**
	 * Starts with no records, so its history shows the empty view.
	 */
	private static final String CLEAN = "E20260101002";

	/** The order as the order detail hands it on: parsed from the server's record. */
	private OrderInfo order(String orderno) {
		// Parses the server's record as it is at call time, so call this after any server change
		// the test needs.
		OrderInfo order = new OrderInfo(2);
		order.parseJson(server.order(orderno));
		return order;
	}

	private JSONArray records(String orderno) throws Exception {
		// optJSONArray gives null when the order has no records yet.
		return server.state.getJSONObject("order_exceptions").optJSONArray(orderno);
	}

	private static Fragment top(Fragment f) {
		// Runs pending transactions on the fragment's own manager, so the fragment pushed by a tap
		// is the one found.
		f.getFragmentManager().executePendingTransactions();
		return f.getFragmentManager().findFragmentById(R.id.content);
	}

	private static void click(GridView grid, int position) {
		// Passes the position as both position and id to the grid's item handler.
		grid.performItemClick(null, position, position);
	}

	/** Adds a picture through the picture screen, as the camera would hand it back. */
	private static void pickPicture(SellerOrderExceptionHandler h) throws Exception {
		h.getView().findViewById(R.id.pic_add).performClick();
		ShadowActivity host = shadowOf(h.getActivity());
		ShadowActivity.IntentForResult pick = host.getNextStartedActivityForResult();
		// The request code is masked to its low 16 bits because the support library puts the
		// fragment's index in the upper bits of requests started from a fragment.
		assertEquals(PictureSelectFragment.class.getName(), pick.intent.getStringExtra(CommonFragmentActivity.EXTRA_FRAGMENT));
		assertEquals(4097, pick.requestCode & 0xffff);
		// A real 64 by 48 JPEG is written to the cache so the handler has a file to load and
		// upload.
		File file = new File(h.getActivity().getCacheDir(), "shot.jpg");
		FileOutputStream out = new FileOutputStream(file);
		Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		// The path comes back under SelectPicKey; the preview turning visible shows the handler
		// took the picture.
		host.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("SelectPicKey", file.getAbsolutePath()));
		assertEquals(View.VISIBLE, h.getView().findViewById(R.id.pic_view).getVisibility());
	}

	@Test
	public void theKindsOpenTheHandlerAndTheHistory() throws Exception {
		login("13800000001", "123456");
		SellerOrderExceptionSelectFrag f = new SellerOrderExceptionSelectFrag();
		f.setOrder(order(CLEAN));
		host(f);
		GridView grid = LayoutBuilder.getSectionGridView(f.getView(), 0);
		// The first section has six kinds. Kind 1 opens the handler showing the order number and
		// the kind's label, under the DD exception title.
		assertEquals(6, grid.getAdapter().getCount());
		click(grid, 1);
		SellerOrderExceptionHandler h = (SellerOrderExceptionHandler) top(f);
		assertEquals(CLEAN, text(h.getView(), R.id.order_no));
		assertEquals("账号异地登录保护", text(h.getView(), R.id.order_exception));
		assertEquals("代练异常处理", text(f.getActivity().getWindow().getDecorView(), R.id.title_text));

		// Back returns to the kind grid, whose section right view opens the history in seller
		// mode.
		f.getActivity().onBackPressed();
		LayoutBuilder.getSectionRightView(f.getView(), 0).performClick();
		OrderExceptionHistory history = (OrderExceptionHistory) top(f);
		assertFalse(history.isBuyer);
	}

	@Test
	public void passwordErrorIsReportedOnceUntilThePlayerHandlesIt() throws Exception {
		login("13800000001", "123456");
		SellerOrderExceptionSelectFrag f = new SellerOrderExceptionSelectFrag();
		f.setOrder(order(CLEAN));
		host(f);
		// Kind 0 is reported at once, without the handler. This adds one record of type 1 and
		// state 0 and sets the order's new-count to 1.
		click(LayoutBuilder.getSectionGridView(f.getView(), 0), 0);
		waitFor(() -> "玩家密码错误已通知玩家，请耐心等待玩家处理".equals(ShadowToast.getTextOfLatestToast()));
		JSONObject record = records(CLEAN).getJSONObject(0);
		assertEquals(1, record.getInt("type"));
		assertEquals(0, record.getInt("state"));
		assertEquals(1, server.order(CLEAN).getInt("dd_exception_new"));

		// Reporting it again while the first report is open is refused and adds no record.
		click(LayoutBuilder.getSectionGridView(f.getView(), 0), 0);
		waitFor(() -> "该问题已提交，请等待玩家处理".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, records(CLEAN).length());
	}

	@Test
	public void aPictureIsUploadedAfterItsChecks() throws Exception {
		login("13800000001", "123456");
		SellerOrderExceptionHandler h = new SellerOrderExceptionHandler();
		h.setOrder(order(CLEAN));
		// The TYPE_LACK kind is stored as record type 4.
		h.setExceptionInfo(SellerOrderExceptionSelectFrag.TYPE_LACK, "无AD/AP符文");
		host(h);
		// Submitting with no picture is refused, and deleting a picked picture brings the same
		// refusal.
		h.getView().findViewById(R.id.btn_ok).performClick();
		assertEquals("请上传一张图片!", ShadowToast.getTextOfLatestToast());
		pickPicture(h);
		h.getView().findViewById(R.id.pic_del).performClick();
		h.getView().findViewById(R.id.btn_ok).performClick();
		assertEquals("请上传一张图片!", ShadowToast.getTextOfLatestToast());
		pickPicture(h);
		// A full submit finishes the host activity; the record keeps the file name under
		// exception/.
		h.getView().findViewById(R.id.btn_ok).performClick();
		waitFor(() -> h.getActivity().isFinishing());
		assertEquals("提交成功，等待玩家处理", ShadowToast.getTextOfLatestToast());
		JSONObject record = records(CLEAN).getJSONObject(0);
		assertEquals(4, record.getInt("type"));
		assertEquals("exception/shot.jpg", record.getString("sp_picture"));

		// the check on opening: a kind still waiting for the player cannot be reported again
		SellerOrderExceptionHandler again = new SellerOrderExceptionHandler();
		again.setOrder(order(CLEAN));
		again.setExceptionInfo(SellerOrderExceptionSelectFrag.TYPE_LACK, "无AD/AP符文");
		host(again);
		// This second handler finishes as soon as it is hosted, before any tap.
		waitFor(() -> again.getActivity().isFinishing());
		assertEquals("该问题已提交，请等待玩家处理", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void historyListsTheRecordsForTheSellerAndTheBuyer() throws Exception {
		login("13800000001", "123456");
		OrderExceptionHistory seller = new OrderExceptionHistory();
		seller.setOrder(order(REPORTED));
		host(seller);
		// Row 1 is open, so its state row is hidden while its duration and picture show.
		waitFor(() -> seller.adapter.getCount() == 2);
		View handled = seller.adapter.getView(0, null, null);
		View open = seller.adapter.getView(1, null, null);
		assertEquals("已处理", text(handled, R.id.state));
		assertEquals(View.GONE, open.findViewById(R.id.state_ll).getVisibility());
		assertEquals("3小时", text(open, R.id.adjust_dd_duration));
		assertEquals(View.VISIBLE, open.findViewById(R.id.sp_picture).getVisibility());
		// Sellers get no report button, and their viewing leaves the order's new-count at 1.
		assertEquals(View.GONE, open.findViewById(R.id.report_error).getVisibility());
		assertEquals(1, server.order(REPORTED).getInt("dd_exception_new"));

		OrderExceptionHistory empty = new OrderExceptionHistory();
		empty.setOrder(order(CLEAN));
		host(empty);
		// With no records, the empty-info view becomes visible.
		waitFor(() -> empty.getView().findViewById(R.id.goods_error_info_ll).getVisibility() == View.VISIBLE);

		login("13900000002", "abcdef");
		OrderExceptionHistory buyer = new OrderExceptionHistory();
		buyer.setOrder(order(REPORTED));
		// In buyer mode the open record offers a report button, and the buyer's viewing resets the
		// new-count to 0.
		buyer.setBuyer(true);
		host(buyer);
		waitFor(() -> buyer.adapter.getCount() == 2);
		assertEquals(View.VISIBLE, buyer.adapter.getView(1, null, null).findViewById(R.id.report_error).getVisibility());
		assertEquals(0, server.order(REPORTED).getInt("dd_exception_new"));
	}

	@Test
	public void reportInvalidNeedsAReasonThenSendsIt() throws Exception {
		login("13900000002", "abcdef");
		// the buyer opens the records from the DD order's detail, reached from the list of paid orders
		final PlayerOrderActivity a = Robolectric.buildActivity(PlayerOrderActivity.class, new Intent().putExtra("pagetype", 1)).setup().get();
		final ListView list = (ListView) a.findViewById(R.id.player_order_list);
		waitFor(() -> list.getAdapter().getCount() > 0);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (((OrderInfo) list.getAdapter().getItem(i)).orderNo.equals(REPORTED)) {
				list.performItemClick(null, i, i);
			}
		}
		a.getSupportFragmentManager().executePendingTransactions();
		final Fragment detail = a.getSupportFragmentManager().findFragmentById(R.id.content);
		// Once the detail has loaded, button 1 shows the record count, 2 here.
		waitFor(() -> detail.getView() != null && "代练异常(2)".equals(text(detail.getView(), R.id.player_order_btn1)));
		detail.getView().findViewById(R.id.player_order_btn1).performClick();
		final OrderExceptionHistory history = (OrderExceptionHistory) top(detail);
		waitFor(() -> history.adapter.getCount() == 2);
		// Only the open record, row 1, has the report button.
		history.adapter.getView(1, null, null).findViewById(R.id.report_error).performClick();
		ReportInvalidException f = (ReportInvalidException) top(history);
		// Submitting with no reason is refused.
		f.getView().findViewById(R.id.feedback_btn).performClick();
		assertEquals("请填写原因", ShadowToast.getTextOfLatestToast());

		((EditText) f.getView().findViewById(R.id.feeback_info)).setText("服务器没有维护");
		// The tip counts the characters of the reason: the seven-character text gives 7.
		assertEquals("已输入7字", text(f.getView(), R.id.input_tip));
		f.getView().findViewById(R.id.feedback_btn).performClick();
		// Sending removes the form; record 1 then holds reported 1 and the reason.
		waitFor(() -> !f.isAdded());
		assertEquals("举报已提交，客服会尽快处理", ShadowToast.getTextOfLatestToast());
		JSONObject record = records(REPORTED).getJSONObject(1);
		assertEquals(1, record.getInt("reported"));
		assertEquals("服务器没有维护", record.getString("report_reason"));
	}

	@Test
	public void otherVersionHasThreeKindsAndReloadsTheNewCount() throws Exception {
		login("13800000001", "123456");
		// The select fragment from the order package has three kinds, and its section label reads
		// 1) for REPORTED before this test adds records.
		com.telralor.game.ui.user.order.order_exception.SellerOrderExceptionSelectFrag f =
				new com.telralor.game.ui.user.order.order_exception.SellerOrderExceptionSelectFrag();
		f.setOrder(order(REPORTED));
		host(f);
		assertEquals("1)", LayoutBuilder.getSectionRightView(f.getView(), 0).getText().toString());
		GridView grid = LayoutBuilder.getSectionGridView(f.getView(), 0);
		assertEquals(3, grid.getAdapter().getCount());

		// Kind 1 needs a price after the picture, so submitting with none is refused.
		click(grid, 1);
		SellerOrderExceptionHandler price = (SellerOrderExceptionHandler) top(f);
		assertEquals("补分需要加价", text(price.getView(), R.id.order_exception));
		pickPicture(price);
		price.getView().findViewById(R.id.btn_ok).performClick();
		waitFor(() -> "请填写要补的差价".equals(ShadowToast.getTextOfLatestToast()));
		f.getActivity().onBackPressed();

		// Kind 2 asks for more time. 5 with a picture is stored as record 2 of type 8, and the
		// section label then moves to 2).
		click(grid, 2);
		SellerOrderExceptionHandler time = (SellerOrderExceptionHandler) top(f);
		assertEquals("要求增加时间: ", text(time.getView(), R.id.item_title));
		((EditText) time.getView().findViewById(R.id.item_value)).setText("5");
		pickPicture(time);
		time.getView().findViewById(R.id.btn_ok).performClick();
		waitFor(() -> "2)".equals(LayoutBuilder.getSectionRightView(f.getView(), 0).getText().toString()));
		JSONObject record = records(REPORTED).getJSONObject(2);
		assertEquals(8, record.getInt("type"));
		assertEquals("5", record.getString("adjust_dd_duration"));

		// Kind 0 reports at once and finishes the activity. Record 3 is of type 1, and the order's
		// count is 4: the two seeded records plus the two added here.
		click(grid, 0);
		waitFor(() -> f.getActivity().isFinishing());
		assertEquals("玩家密码错误已通知玩家，请耐心等待玩家处理", ShadowToast.getTextOfLatestToast());
		assertEquals(1, records(REPORTED).getJSONObject(3).getInt("type"));
		assertEquals(4, server.order(REPORTED).getInt("dd_exception_cnt"));
	}
}
