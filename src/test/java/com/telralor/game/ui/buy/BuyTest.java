/*
 * UI tests of the purchase flow under Robolectric against the test server. BuyGoodsActivity
 * chooses a form by sale type and login state. The gold and card-key form checks the phone,
 * applies coupons, creates the order and starts payment, the side-goods form checks the shipping
 * fields, and the worker-level picker returns the chosen level. openBuy loads the game's
 * categories and sets the buy description before it builds the activity. Results are checked
 * against toasts, started activities and the orders in server.state.
 */
package com.telralor.game.ui.buy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.telralor.game.CommonFragmentActivity;
import com.telralor.game.GameApp;
import com.telralor.game.ServerTestBase;
import com.telralor.game.buyer.PayConfig;
import com.telralor.game.dd.R;
import com.telralor.game.master.buy.BuyData;
import com.telralor.game.master.game.category.CategoryLoader;
import com.telralor.game.master.goods.GoodsDetail;
import com.telralor.game.ui.component.pulltorefresh.PullToRefreshListView;
import com.telralor.game.ui.goodslist.Goods_Side_detailFragment;
import com.telralor.game.ui.login.LoginActivity;
import com.telralor.game.ui.money.PayForHomeOrderFragment;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class BuyTest extends ServerTestBase {

	/** The buy screen for the goods, as the goods detail opens it (with the game's data loaded). */
	private static BuyGoodsActivity openBuy(BuyData.BuyDesc desc) throws Exception {
		final boolean[] loaded = {false};
		GameApp.getGameManager(null).loadCategories("wow", new CategoryLoader.LoadListener() {
			@Override
			public void onLoaded(String gameId, boolean ok) {
				loaded[0] = ok;
			}
		});
		waitFor(() -> loaded[0]);
		// The description is set before the activity is built so that it is already there when
		// setup runs.
		GameApp.getBuyMgr(null).setBuyDesc(desc);
		BuyGoodsActivity a = Robolectric.buildActivity(BuyGoodsActivity.class).setup().get();
		// Runs the tasks the activity posted during setup so that its first screen is in place.
		ShadowLooper.idleMainLooper();
		return a;
	}

	/**
	 * Runs pending commits first, or a fragment that was just added would not yet be found in
	 * R.id.content.
	 */
	private static Fragment screen(BuyGoodsActivity a) {
		a.getSupportFragmentManager().executePendingTransactions();
		return a.getSupportFragmentManager().findFragmentById(R.id.content);
	}

	private static void type(View root, int id, String text) {
		((EditText) root.findViewById(id)).setText(text);
	}

	/** Opens the coupon picker, ticks the coupon at that row and applies it. */
	private static void pickCoupon(Buy_WP_CDKey_Fragment f, int row) throws Exception {
		f.getView().findViewById(R.id.use_coupon_ll).performClick();
		f.getFragmentManager().executePendingTransactions();
		UseCouponFragment picker = (UseCouponFragment) f.getFragmentManager().findFragmentById(R.id.content);
		ListView list = ((PullToRefreshListView) picker.getView().findViewById(R.id.discount_card_lv)).getRefreshableView();
		// The coupon list fills asynchronously, so wait until the wanted row exists.
		waitFor(() -> list.getAdapter().getCount() > row);
		// The row view is built straight from the adapter rather than found in the list, and its
		// select area is clicked.
		list.getAdapter().getView(row, null, list).findViewById(R.id.select_coupon_ll).performClick();
		picker.getView().findViewById(R.id.use_my_coupon_btn).performClick();
		f.getFragmentManager().executePendingTransactions();
	}

	private static Buy_WP_CDKey_Fragment form(BuyGoodsActivity a) throws Exception {
		Buy_WP_CDKey_Fragment f = (Buy_WP_CDKey_Fragment) screen(a);
		// The form is ready only once the user's role and the coupon count have arrived.
		waitFor(() -> text(f.getView(), R.id.player_info).contains("铁锤")
				&& text(f.getView(), R.id.coupon_available_info).contains("可用"));
		return f;
	}

	/**
	 * Orders are appended on the server, so the last one is the order just placed.
	 */
	private static JSONObject lastOrder(JSONArray orders) throws Exception {
		return orders.getJSONObject(orders.length() - 1);
	}

	@Test
	public void theBuyScreenAsksForLoginThenShowsTheFormOfTheSaleType() throws Exception {
		BuyGoodsActivity a = openBuy(Goods.desc(Goods.dd(), 1, 100, 87));
		// Without a login the screen first asks for one with request code 257; a RESULT_LOGGED_IN
		// answer then shows the DD form.
		ShadowActivity.IntentForResult login = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
		assertEquals(257, login.requestCode);
		login("13800000001", "123456");
		shadowOf(a).receiveResult(login.intent, LoginActivity.RESULT_LOGGED_IN, null);
		assertTrue(screen(a) instanceof BuyDDFragment);

		BuyGoodsActivity wp = openBuy(Goods.desc(Goods.gold(), 1, 10, 12));
		assertTrue(screen(wp) instanceof Buy_WP_CDKey_Fragment);

		// Buying one's own goods is refused with a toast, and the screen finishes.
		BuyGoodsActivity own = openBuy(Goods.desc(Goods.equip(), 1, 500, 502));
		assertEquals("不能购买自售商品", ShadowToast.getTextOfLatestToast());
		assertTrue(own.isFinishing());

		// Marking the user logged out makes the screen ask for a login again, and cancelling it
		// finishes the screen.
		GameApp.getUserManager(null).getUserInfo().loggedIn = false;
		BuyGoodsActivity out = openBuy(Goods.desc(Goods.gold(), 1, 10, 12));
		shadowOf(out).receiveResult(shadowOf(out).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertTrue(out.isFinishing());
	}

	@Test
	public void goldOrderChecksThePhoneTakesACouponUpToItsMaximumThenPays() throws Exception {
		login("13800000001", "123456");
		BuyData.BuyDesc desc = Goods.desc(Goods.gold(), 6, 60, 57);
		desc.discount = 5;
		desc.discountThreshold = 50;
		BuyGoodsActivity a = openBuy(desc);
		Buy_WP_CDKey_Fragment f = form(a);
		View root = f.getView();
		assertEquals("银月 金币 1000金", text(root, R.id.goods_title));
		assertEquals("6000.00金", text(root, R.id.buy_qty_tv));
		assertEquals("wow 一区 银月", text(root, R.id.seller_server_region_game));
		assertEquals("优惠券(2张可用)", text(root, R.id.coupon_available_info));
		assertEquals("13800000001", text(root, R.id.buy_user_phone));
		assertEquals("57.00", text(root, R.id.pay_prices_tv));

		// A phone that is too short blocks payment with a toast.
		type(root, R.id.buy_user_phone, "12345");
		root.findViewById(R.id.pay_btn).performClick();
		assertEquals("请输入正确的手机号!", ShadowToast.getTextOfLatestToast());

		// The coupon at row 1 would exceed the 57.00 total and is refused; row 0 takes 5 off, so
		// 57 − 5 = 52.00.
		pickCoupon(f, 1);
		assertEquals("您使用的优惠券总额超过57.00元", ShadowToast.getTextOfLatestToast());
		pickCoupon(f, 0);
		assertEquals("已抵用5", text(root, R.id.use_coupon_info));
		assertEquals("52.00", text(root, R.id.pay_prices_tv));

		type(root, R.id.buy_user_phone, "13800000001");
		type(root, R.id.buy_user_msg_to_seller, "晚上8点后在线");
		root.findViewById(R.id.pay_btn).performClick();
		// Order creation is asynchronous; the cashier starts only after the server answers, with
		// request code 260.
		waitFor(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
		ShadowActivity.IntentForResult pay = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(260, pay.requestCode);
		PayConfig config = (PayConfig) pay.intent.getSerializableExtra(PayForHomeOrderFragment.EXTRA_PAY_CONFIG);
		assertEquals(52f, config.amount, 0.001f);
		JSONObject order = lastOrder(server.state.getJSONArray("orders"));
		assertEquals(config.orderNo, order.getString("orderno"));
		assertEquals(0, order.getInt("state"));
		assertEquals("52.00", order.getString("price"));
		assertEquals("铁锤", order.getString("buyer_role"));
		assertEquals("晚上8点后在线", order.getString("message"));
		// After the order, the used coupon's state on the server is 1.
		assertEquals(1, server.state.getJSONObject("coupons").getJSONArray("13800000001").getJSONObject(0).getInt("state"));

		// the cashier answers unpaid
		shadowOf(a).receiveResult(pay.intent, Activity.RESULT_CANCELED, null);
		assertEquals("您尚未支付成功, 请到未完成订单继续支付!", ShadowToast.getTextOfLatestToast());
		assertTrue(a.isFinishing());
	}

	@Test
	public void ordersAreRefusedForAnotherServersRoleAndACardlessCdKey() throws Exception {
		login("13800000001", "123456");
		GoodsDetail other = Goods.gold();
		// Another dbno makes the user's role no match for the goods, so paying is refused with a
		// toast.
		other.dbno = "G2005";
		Buy_WP_CDKey_Fragment f = form(openBuy(Goods.desc(other, 1, 12, 14)));
		f.getView().findViewById(R.id.pay_btn).performClick();
		waitFor(() -> "角色不匹配，请切换或者重新创建!".equals(ShadowToast.getTextOfLatestToast()));

		BuyGoodsActivity a = openBuy(Goods.desc(Goods.cdkey(), 1, 75, 77));
		Buy_WP_CDKey_Fragment cdkey = (Buy_WP_CDKey_Fragment) screen(a);
		waitFor(() -> text(cdkey.getView(), R.id.coupon_available_info).contains("可用"));
		// the category shows the quantity as the order's title
		assertEquals("1.00张", cdkey.orderTitle);
		cdkey.getView().findViewById(R.id.pay_btn).performClick();
		waitFor(() -> "您需要相应的卡券才能购买!".equals(ShadowToast.getTextOfLatestToast()));
		// The order count is taken after the refusal, so the check below shows that exactly one
		// order is added once a card coupon is picked.
		int orders = server.state.getJSONArray("orders").length();

		pickCoupon(cdkey, 2);
		cdkey.getView().findViewById(R.id.pay_btn).performClick();
		waitFor(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
		assertEquals(orders + 1, server.state.getJSONArray("orders").length());
		// The picked coupon's id is sent with the order.
		assertEquals("c103", lastOrder(server.state.getJSONArray("orders")).getString("user_coupon_ids"));
	}

	@Test
	public void sideGoodsFormChecksNamePhoneAndAddressThenOpensThePayment() throws Exception {
		Goods_Side_detailFragment.Item item = new Goods_Side_detailFragment.Item();
		item.saleType = "1";
		item.title = "魔兽世界 霜之哀伤 手办";
		item.stock = "5";
		item.ppId = "S301";
		ArrayList<Goods_Side_detailFragment.Item> items = new ArrayList<Goods_Side_detailFragment.Item>();
		items.add(item);
		Goods_Side_detailFragment detail = new Goods_Side_detailFragment();
		// Unit price 199, and with quantity 2 the total is 2 * 199 = 398.00.
		detail.setGoods(items, 199f);
		host(detail);
		type(detail.getView(), R.id.side_qty, "2");
		detail.getView().findViewById(R.id.side_buy_btn).performClick();
		detail.getFragmentManager().executePendingTransactions();
		BuySideWaisheFragment form = (BuySideWaisheFragment) detail.getFragmentManager().findFragmentById(R.id.content);
		View root = form.getView();
		assertEquals("¥ 398.00", text(root, R.id.total_price_tv));

		root.findViewById(R.id.btn_submit_order).performClick();
		// Submitting while logged out starts the login screen first.
		ShadowActivity.IntentForResult login = shadowOf(form.getActivity()).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
		login("13900000002", "abcdef");
		// Each step gives name, phone, address and the expected toast; the fields are checked in
		// that order, so each step fixes one more of them.
		String[][] steps = {{"", "", "", "请输入收货人！"}, {"王先生", "1390000", "", "请正确输入11位手机号！"},
				{"王先生", "13900000002", "", "请输入收货地址！"}};
		for (String[] step : steps) {
			type(root, R.id.edit_buyer_name, step[0]);
			type(root, R.id.edit_buyer_phone, step[1]);
			type(root, R.id.edit_buyer_address, step[2]);
			root.findViewById(R.id.btn_submit_order).performClick();
			assertEquals(step[3], ShadowToast.getTextOfLatestToast());
		}
		type(root, R.id.edit_buyer_address, "北京市海淀区中关村大街1号");
		root.findViewById(R.id.btn_submit_order).performClick();
		// A valid form creates the order, starts payment and finishes the screen.
		waitFor(() -> form.getActivity().isFinishing());
		ShadowActivity.IntentForResult pay = shadowOf(form.getActivity()).getNextStartedActivityForResult();
		PayConfig config = (PayConfig) pay.intent.getSerializableExtra(PayForHomeOrderFragment.EXTRA_PAY_CONFIG);
		assertEquals(398f, config.amount, 0.001f);
		JSONObject order = lastOrder(server.state.getJSONArray("orders"));
		assertEquals(config.orderNo, order.getString("orderno"));
		assertEquals("13900000002", order.getString("receiver_phone"));
		assertEquals(31, order.getInt("sale_type"));
	}

	@Test
	public void workerLevelsLoadOnceAndThePickGoesBack() throws Exception {
		final Object[] picked = new Object[5];
		WorkerDDLevelFragment f = new WorkerDDLevelFragment();
		f.setGoods(Goods.dd());
		f.setPrice(100);
		// The listener copies the chosen title, level, amount and the two deposit values for the
		// checks below.
		f.setLevelListener((title, level, amount, ddsafe, ddcomplete, extra) -> {
			picked[0] = title;
			picked[1] = level;
			picked[2] = amount;
			picked[3] = ddsafe;
			picked[4] = ddcomplete;
		});
		// the screen's view is made twice before any answer is handled: both answers land on the
		// second view
		android.support.v4.app.FragmentManager fm = Robolectric.buildActivity(CommonFragmentActivity.class).setup().get()
				.getSupportFragmentManager();
		fm.beginTransaction().add(R.id.content, f).commit();
		fm.executePendingTransactions();
		fm.beginTransaction().detach(f).commit();
		fm.executePendingTransactions();
		fm.beginTransaction().attach(f).commit();
		fm.executePendingTransactions();
		LinearLayout rows = (LinearLayout) f.getView().findViewById(R.id.worker_level_content);
		waitFor(() -> rows.getChildCount() > 0);
		// The main looper is pumped for a second so that a doubled answer would show up as extra
		// rows; there are still three.
		long end = System.currentTimeMillis() + 1000;
		while (System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(5);
		}
		assertEquals(3, rows.getChildCount());
		// The third row is level 3 with an extra 20.00, and clicking it passes these values and
		// its two deposits to the listener.
		assertEquals("+20.00元", text(rows.getChildAt(2), R.id.amount));
		rows.getChildAt(2).performClick();
		assertEquals("王牌打手", picked[0]);
		assertEquals(3, picked[1]);
		assertEquals(20f, (Float) picked[2], 0.001f);
		assertEquals(200, picked[3]);
		assertEquals(100, picked[4]);

		WorkerDDLevelFragment unknown = new WorkerDDLevelFragment();
		GoodsDetail gone = Goods.dd();
		// An unknown dbno has no level data, so the screen shows a data error toast.
		gone.dbno = "G9999";
		unknown.setGoods(gone);
		unknown.setPrice(100);
		host(unknown);
		waitFor(() -> "数据错误".equals(ShadowToast.getTextOfLatestToast()));
	}
}
