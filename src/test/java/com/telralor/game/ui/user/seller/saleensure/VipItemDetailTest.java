/*
 * Tests the VIP purchase detail screen against the test server. The first test reaches it from the
 * OpenVipFgt pick list and checks the fee fields. It then follows the open button into the cashier
 * activity and hands the cashier's cancelled result back to the detail. The second test builds the
 * detail straight from a hand-made VipItem: first for a user whose current-VIP block is hidden,
 * then, logged in as the VIP user again, for an item id whose fee screen stays blank.
 */
package com.telralor.game.ui.user.seller.saleensure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;

import com.telralor.game.CommonFragmentActivity;
import com.telralor.game.ServerTestBase;
import com.telralor.game.buyer.PayConfig;
import com.telralor.game.dd.R;
import com.telralor.game.ui.money.PayForHomeOrderFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

public class VipItemDetailTest extends ServerTestBase {

	/**
	 * Clicks the open button and takes the start-for-result that the click recorded; Robolectric
	 * removes it from its queue when read, so each recorded start can be taken only once.
	 */
	private static ShadowActivity.IntentForResult open(VipItemDetailFgt f) {
		f.getView().findViewById(R.id.open_vip_btn).performClick();
		return shadowOf(f.getActivity()).getNextStartedActivityForResult();
	}

	@Test
	public void vipSeesItsFeeAndOpeningGoesToPaymentAndComesBackUnpaid() throws Exception {
		login("13800000001", "123456");
		OpenVipFgt list = host(new OpenVipFgt());
		final ListView rows = (ListView) list.getView().findViewById(R.id.pick_list);
		// Waits until the three package rows have loaded; clicking before the adapter is set would
		// select nothing.
		waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 3);
		// Picks the third row, passing 2 as both its position and its id.
		rows.performItemClick(null, 2, 2);
		// Runs the posted main-looper work so the fragment that the click put into R.id.content is
		// there before the lookup below.
		ShadowLooper.idleMainLooper();
		FragmentActivity activity = list.getActivity();
		final VipItemDetailFgt f = (VipItemDetailFgt) activity.getSupportFragmentManager().findFragmentById(R.id.content);
		// Waits for the payable amount to fill in, which marks the fee answer as arrived, before
		// reading the other fields.
		waitFor(() -> text(f.getView(), R.id.actual_total_pay).equals("3500.0元"));
		// The title bar is searched in the whole window, not in the fragment's view.
		assertEquals("购买钻石商家", text(activity.getWindow().getDecorView(), R.id.title_text));
		assertEquals("6500元", text(f.getView(), R.id.total_pay));
		assertEquals("2000.0元", text(f.getView(), R.id.actual_vip_deposit));
		assertEquals("金牌商家", text(f.getView(), R.id.vip_name));
		assertEquals("2027-06-30", text(f.getView(), R.id.vip_end_time));

		ShadowActivity.IntentForResult pay = open(f);
		// The detail starts the cashier for a result with request code 260; the same intent is
		// handed back later through receiveResult.
		assertEquals(260, pay.requestCode);
		assertEquals(PayForHomeOrderFragment.class.getName(), pay.intent.getStringExtra(CommonFragmentActivity.EXTRA_FRAGMENT));
		PayConfig config = (PayConfig) pay.intent.getSerializableExtra(PayForHomeOrderFragment.EXTRA_PAY_CONFIG);
		assertEquals(PayConfig.MODE_VIP, config.payMode);
		assertEquals(3500f, config.amount, 0.001);
		assertEquals("3", config.orderId);
		assertEquals("开通钻石商家", config.description);

		// Robolectric records the start instead of launching it, so the cashier is built here from
		// the recorded intent.
		CommonFragmentActivity cashier = Robolectric.buildActivity(CommonFragmentActivity.class, pay.intent).setup().get();
		assertEquals("支付金额: 3500.00元", text(cashier.getWindow().getDecorView(), R.id.pay_amount));
		// the package is paid by its id, and the payment answers unpaid
		assertEquals("订单号: 3\n开通钻石商家", text(cashier.getWindow().getDecorView(), R.id.pay_order));
		cashier.findViewById(R.id.pay_alipay).performClick();
		cashier.findViewById(R.id.pay_submit).performClick();
		waitFor(cashier::isFinishing);
		assertEquals("alipay", server.state.getJSONObject("payments").getJSONObject("3").getString("paytype"));
		assertEquals(Activity.RESULT_CANCELED, shadowOf(cashier).getResultCode());
		// Delivers the cashier's result to the host activity, which passes it on to the detail
		// fragment. The fragment must stay shown, and the user's level on the server must stay as
		// it was.
		shadowOf(activity).receiveResult(pay.intent, shadowOf(cashier).getResultCode(), shadowOf(cashier).getResultIntent());
		assertTrue(f.isVisible());
		assertEquals("金牌商家", server.state.getJSONArray("users").getJSONObject(0).getString("vip_name"));
	}

	@Test
	public void nonVipPaysTheListedSumAndARefusedFeeDrawsNothing() throws Exception {
		login("13900000002", "abcdef");
		OpenVipFgt.VipItem item = new OpenVipFgt.VipItem();
		item.id = "1";
		item.name = "银牌商家";
		item.creditAdd = 100;
		item.annualFee = 300;
		item.deposit = 1000;
		VipItemDetailFgt f = host(new VipItemDetailFgt(item));
		// This user gets no current-VIP block.
		assertEquals(View.GONE, f.getView().findViewById(R.id.vip_info).getVisibility());
		assertEquals("+100", text(f.getView(), R.id.vip_credit_add));
		// 1300 is the annual fee of 300 plus the deposit of 1000. The extra is read by its literal
		// key, which has to equal EXTRA_PAY_CONFIG for a config to come back.
		assertEquals(1300f, ((PayConfig) open(f).intent.getSerializableExtra("pay_config")).amount, 0.001);

		login("13800000001", "123456");
		// The same item object is reused with id 9 and hosted in a new fragment.
		item.id = "9";
		final VipItemDetailFgt refused = host(new VipItemDetailFgt(item));
		// Waits for the dialog shown during the fee request to close, that is, for the answer to
		// arrive.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		// The refused answer leaves the total empty and the open button without a listener.
		assertEquals("", text(refused.getView(), R.id.total_pay));
		assertFalse(refused.getView().findViewById(R.id.open_vip_btn).hasOnClickListeners());
	}
}
