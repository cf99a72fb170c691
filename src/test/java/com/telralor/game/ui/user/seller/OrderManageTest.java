/*
 * Exercises the seller's order management forms against the test server, each constructed with an
 * OrderInfo and hosted alone. Each test types into a form, taps its button and reads the latest
 * toast. It checks the local input checks first, then the record the server keeps for the order.
 * The ordermage forms and the copies in the order package are both covered, with the copies run on
 * the same order.
 */
package com.telralor.game.ui.user.seller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.telralor.game.ServerTestBase;
import com.telralor.game.data.order.OrderInfo;
import com.telralor.game.dd.R;
import com.telralor.game.ui.main.SuperAutoComplete;
import com.telralor.game.ui.main.snapshot.PictureSelectFragment;
import com.telralor.game.ui.user.seller.ordermage.DistributeOrderToStudioMemberFgt;
import com.telralor.game.ui.user.seller.ordermage.OrderDiscountMoneyFgt;
import com.telralor.game.ui.user.seller.ordermage.RequireOrderAddMoneyFgt;
import com.telralor.game.ui.user.seller.ordermage.SubcontractOrderFgt;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class OrderManageTest extends ServerTestBase {

	/** The order as the seller's detail screen holds it. */
	private OrderInfo order(String no) throws Exception {
		// Logs in as the seller on every call, so each form runs under that account.
		login("13800000001", "123456");
		OrderInfo o = new OrderInfo(2);
		// Parsed from a copy made through toString, so later changes to the server record do not
		// reach this object.
		o.parseJson(new JSONObject(server.order(no).toString()));
		return o;
	}

	private static void type(View root, int id, String text) {
		((EditText) root.findViewById(id)).setText(text);
	}

	private static String toastAfterClick(View root, int id) {
		// Reads the toast straight after the click, so it only suits checks that toast before any
		// reply arrives; the other checks use waitFor.
		root.findViewById(id).performClick();
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void discountMustBeAboveZeroAndBelowThePrice() throws Exception {
		OrderDiscountMoneyFgt f = host(new OrderDiscountMoneyFgt(order("D20261202001")));
		View root = f.getView();
		// Empty and non-numeric amounts fail the local check.
		assertEquals("价格输入有误！", toastAfterClick(root, R.id.btn_ok));
		type(root, R.id.discount_price, "abc");
		assertEquals("价格输入有误！", toastAfterClick(root, R.id.btn_ok));
		// 150 passes the number check but is refused later, hence the wait.
		type(root, R.id.discount_price, "150");
		root.findViewById(R.id.btn_ok).performClick();
		waitFor(() -> "优惠金额必须大于0且小于订单价格".equals(ShadowToast.getTextOfLatestToast()));
		// The preview subtracts the discount: 100.00 here is an order price of 120 less 20. On
		// submit, the server stores 20.00.
		type(root, R.id.discount_price, "20");
		assertEquals("优惠后订单价格 ： 100.00元", text(root, R.id.order_new_price));
		root.findViewById(R.id.btn_ok).performClick();
		waitFor(() -> "优惠成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("20.00", server.order("D20261202001").getString("adjust_price"));
	}

	@Test
	public void extraPaymentNeedsAmountPictureAndReason() throws Exception {
		final RequireOrderAddMoneyFgt f = host(new RequireOrderAddMoneyFgt(order("D20261202007")));
		View root = f.getView();
		// The checks run in order, amount then picture then reason, and each stops at its first
		// failure.
		assertEquals("价格输入有误！", toastAfterClick(root, R.id.btn_ok));
		type(root, R.id.add_price, "50");
		assertEquals("请上传一张图片!", toastAfterClick(root, R.id.btn_ok));
		root.findViewById(R.id.pic_add).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(f.getActivity()).getNextStartedActivityForResult();
		// The picker is asked for at most one picture.
		assertEquals(1, pick.intent.getIntExtra("SelectPicLimitKey", 0));
		// PictureSelectFragment is hosted on its own. Its take button sets the result intent,
		// which is handed back as the answer to the form's request.
		PictureSelectFragment picker = host(new PictureSelectFragment());
		picker.getView().findViewById(R.id.picture_take).performClick();
		Intent picked = shadowOf(picker.getActivity()).getResultIntent();
		shadowOf(f.getActivity()).receiveResult(pick.intent, Activity.RESULT_OK, picked);
		assertEquals(View.VISIBLE, root.findViewById(R.id.pic_view).getVisibility());
		assertEquals("请填写补差价理由!", toastAfterClick(root, R.id.btn_ok));
		type(root, R.id.reason_detail, "多打了两个首领");
		root.findViewById(R.id.btn_ok).performClick();
		// The server stores adjust_type 1 together with the reason.
		waitFor(() -> "已提交补差价申请".equals(ShadowToast.getTextOfLatestToast()));
		JSONObject o = server.order("D20261202007");
		assertEquals(1, o.getInt("adjust_type"));
		assertEquals("多打了两个首领", o.getString("adjust_reason"));
	}

	@Test
	public void distributeListsActiveMembersAndSendsThePick() throws Exception {
		final DistributeOrderToStudioMemberFgt f = host(new DistributeOrderToStudioMemberFgt(order("D20261202001")));
		final SuperAutoComplete picker = (SuperAutoComplete) f.getView().findViewById(R.id.studio_member_accid);
		// Waits for the member list to arrive; its single entry is preselected into the field.
		waitFor(() -> picker.getAdapter() != null);
		assertEquals(1, picker.getAdapter().getCount());
		assertEquals("阿强   13600000011", picker.getText().toString());
		// Distributing stores the chosen member's uuid on the order.
		f.getView().findViewById(R.id.distribute_btn).performClick();
		waitFor(() -> "分派成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("u2001", server.order("D20261202001").getString("studio_member_uuid"));
	}

	@Test
	public void subcontractChecksAccountSelfPriceAndDepositsThenCancels() throws Exception {
		final SubcontractOrderFgt f = host(new SubcontractOrderFgt(order("D20261202002")));
		View root = f.getView();
		// Checks run in order: account format, not the seller's own account, a price given, and a
		// price not above the seller's income. Each failure is shown by a toast.
		type(root, R.id.subcontract_accid_et, "a!");
		assertEquals("账号输入有误！", toastAfterClick(root, R.id.subcontract_btn));
		type(root, R.id.subcontract_accid_et, "13800000001");
		assertEquals("不能外派给自己！", toastAfterClick(root, R.id.subcontract_btn));
		type(root, R.id.subcontract_accid_et, "13900000002");
		assertEquals("外派价格有误！", toastAfterClick(root, R.id.subcontract_btn));
		type(root, R.id.subcontract_price_et, "500");
		assertEquals("外派价格不能大于，实际所得！", toastAfterClick(root, R.id.subcontract_btn));
		// With a price of 200 and a deposit of 10, the order is subcontracted and deal_type
		// becomes 2.
		type(root, R.id.subcontract_price_et, "200");
		type(root, R.id.subcontract_ddsafe_deposit_et, "10");
		root.findViewById(R.id.subcontract_btn).performClick();
		waitFor(() -> "已外派".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(2, server.order("D20261202002").getInt("deal_type"));

		// A new form built from the updated record shows the cancel button; cancelling sets
		// deal_type back to 0.
		SubcontractOrderFgt cancel = host(new SubcontractOrderFgt(order("D20261202002")));
		assertEquals(View.VISIBLE, cancel.getView().findViewById(R.id.cancel_subcontract_btn).getVisibility());
		cancel.getView().findViewById(R.id.cancel_subcontract_btn).performClick();
		waitFor(() -> "已取消外派".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, server.order("D20261202002").getInt("deal_type"));
	}

	@Test
	public void otherVersionDiscountAndDistribute() throws Exception {
		OrderInfo o = order("D20261202001");
		com.telralor.game.ui.user.order.sellerordermage.OrderDiscountMoneyFgt discount =
				host(new com.telralor.game.ui.user.order.sellerordermage.OrderDiscountMoneyFgt(o));
		View root = discount.getView();
		// This copy rejects 0 with the same price message and stores 15 as 15.00.
		type(root, R.id.discount_price, "0");
		assertEquals("价格输入有误！", toastAfterClick(root, R.id.btn_ok));
		type(root, R.id.discount_price, "15");
		root.findViewById(R.id.btn_ok).performClick();
		waitFor(() -> server.order("D20261202001").has("adjust_price"));
		assertEquals("15.00", server.order("D20261202001").getString("adjust_price"));

		final com.telralor.game.ui.user.order.sellerordermage.DistributeOrderToStudioMemberFgt distribute =
				host(new com.telralor.game.ui.user.order.sellerordermage.DistributeOrderToStudioMemberFgt(o));
		final SuperAutoComplete picker = (SuperAutoComplete) distribute.getView().findViewById(R.id.studio_member_accid);
		// Waits until a member is preselected; distributing then stores the same uuid as the other
		// version.
		waitFor(() -> picker.getAdapter() != null && picker.getText().length() > 0);
		distribute.getView().findViewById(R.id.distribute_btn).performClick();
		waitFor(() -> server.order("D20261202001").has("studio_member_uuid"));
		assertEquals("u2001", server.order("D20261202001").getString("studio_member_uuid"));
	}
}
