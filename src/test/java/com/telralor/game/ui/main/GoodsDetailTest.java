/*
 * Exercises the goods detail page against the test server. Each test builds goods from the Goods
 * fixtures, hosts a GoodsDetailFragment and waits until its total is shown. It then reads rows by
 * their label, taps counters and pickers, and checks the total, tier discount, no-stock
 * compensation and deposits. The fee-rule singleton is cleared before every test, so each page
 * fetches the rules anew. Pickers open over the page in R.id.content and report back once their OK
 * has been processed. Buying goes through confirmation dialogs to BuyGoodsActivity, whose result
 * reaches the page's PageCallback.
 */
package com.telralor.game.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telralor.game.GameApp;
import com.telralor.game.ServerTestBase;
import com.telralor.game.dd.R;
import com.telralor.game.feerule.RuleManager;
import com.telralor.game.master.buy.BuyData;
import com.telralor.game.master.goods.GoodsDetail;
import com.telralor.game.master.goods.PageCallback;
import com.telralor.game.ui.buy.BuyGoodsActivity;
import com.telralor.game.ui.buy.Goods;
import com.telralor.game.ui.buy.WorkerDDLevelFragment;
import com.telralor.game.ui.common.view.LoadingImageView;
import com.telralor.game.ui.personalshop.PersonalShopFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class GoodsDetailTest extends ServerTestBase {

	/** Each page starts without the fee rules (buyer's service fee 2 yuan; no-stock compensation) and loads them. */
	@Before
	public void dropFeeRules() throws Exception {
		// set(null, null) writes the static field, which drops the cached RuleManager.
		// setAccessible lets the write pass whatever access the field declares.
		java.lang.reflect.Field instance = RuleManager.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	/**
	 * setGoods takes the goods and their type separately. The test treats a non-empty total as the
	 * point where the page has its data and fee rules.
	 */
	private static GoodsDetailFragment open(GoodsDetail goods) throws Exception {
		GoodsDetailFragment f = new GoodsDetailFragment();
		f.setGoods(goods, goods.type);
		host(f);
		waitFor(() -> !text(f.getView(), R.id.pay_prices_tv).isEmpty());
		return f;
	}

	/** The row of the page whose label is that text. */
	private static View row(View root, String label) {
		// A row is recognised by its label: an item_attr TextView with exactly that text. Its
		// parent is returned as the row.
		if (root instanceof TextView && root.getId() == R.id.item_attr && ((TextView) root).getText().toString().equals(label)) {
			return (View) root.getParent();
		}
		// Searches the children depth-first and returns the first match. It returns null when no
		// row has the label, which tests use to assert that a row is absent.
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = row(((ViewGroup) root).getChildAt(i), label);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static String value(View root, String label) {
		// Reads item_value inside the labelled row, so the label must exist on the page.
		return text(row(root, label), R.id.item_value);
	}

	/** Taps the row's value, which opens a picker over the page, and returns that picker. */
	@SuppressWarnings("unchecked")
	private static <T extends Fragment> T openPicker(GoodsDetailFragment f, String label) {
		// The picker is read from R.id.content after pending transactions are flushed. The cast is
		// unchecked, so the caller's declared type must match the picker that opens.
		row(f.getView(), label).findViewById(R.id.item_value).performClick();
		f.getFragmentManager().executePendingTransactions();
		return (T) f.getFragmentManager().findFragmentById(R.id.content);
	}

	private static void back(Fragment f) {
		// Only flushes queued transactions, so whatever the picker's OK queued is applied before
		// the page's rows are read.
		f.getFragmentManager().executePendingTransactions();
	}

	private static void confirm() {
		// Presses the latest dialog's positive button, then idles the main looper so work posted
		// by its handler runs before the next check.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void goldShowsItsPicturesAndTheCountDrivesTiersServiceFeeAndCompensation() throws Exception {
		login("13800000001", "123456");
		GoodsDetailFragment f = open(Goods.gold());
		View root = f.getView();
		assertEquals(View.VISIBLE, root.findViewById(R.id.pic_container).getVisibility());
		assertTrue(((LoadingImageView) root.findViewById(R.id.pic_view)).getUri().endsWith("/image/goods/g2001.png"));
		assertEquals("银月 金币 1000金", value(root, "商品名称"));
		assertEquals("1元=100金", value(root, "折算比"));
		assertEquals("50.00金", value(root, "最多购买数量"));
		// one unit: 10 yuan, no tier, 2 yuan service fee, 10*0.5+1 compensation
		assertEquals("12.00", text(root, R.id.pay_prices_tv));
		assertEquals("无", value(root, "满额优惠"));
		assertEquals("6元", value(root, "无货赔付"));
		View plus = row(root, "购买").findViewById(R.id.num_plus);
		// Four taps raise the count from 1 to 5 units. That is 50 yuan, which reaches the first
		// tier: 50 - 5 + 2 = 47.
		for (int i = 0; i < 4; i++) {
			plus.performClick();
		}
		assertEquals("5.00金", text(row(root, "购买"), R.id.num_text));
		assertEquals("减5元 ", value(root, "满额优惠"));
		assertEquals("47.00", text(root, R.id.pay_prices_tv));
		for (int i = 0; i < 5; i++) {
			plus.performClick();
		}
		// 100 yuan: the higher tier (15 off); the compensation reaches its cap of 30
		assertEquals("减15元 ", value(root, "满额优惠"));
		// 100 - 15 + 2 = 87. The compensation rule would give 100 * 0.5 + 1 = 51 at this count, so
		// the cap of 30 applies.
		assertEquals("87.00", text(root, R.id.pay_prices_tv));
		assertEquals("30元", value(root, "无货赔付"));
	}

	@Test
	public void ddPickersReturnTheirPicksAndTheTotalAddsThem() throws Exception {
		login("13800000001", "123456");
		GoodsDetailFragment f = open(Goods.dd());
		View root = f.getView();
		assertTrue("the DD content", row(root, "英雄难度全通") != null);
		// 100 - 15 (tier) + 2 (service fee)
		assertEquals("87.00", text(root, R.id.pay_prices_tv));

		BuyGoodsExtraDDServiceFrag services = openPicker(f, "购买附加高级服务");
		ListView list = (ListView) services.getView().findViewById(R.id.deposit_lv);
		// There are four service options. Row 1 is the 12-hour speed-up, priced at 10, which pays
		// out 20 if it is missed.
		assertEquals(4, list.getAdapter().getCount());
		View speed = list.getAdapter().getView(1, null, list);
		assertEquals("加急12小时完成, 售价10元", text(speed, R.id.item_title));
		assertEquals("如果未达成, 则赔付20.00元", text(speed, R.id.item_content));
		speed.performClick();
		services.getView().findViewById(R.id.btn_ok).performClick();
		back(f);
		assertEquals("10.00元", value(root, "购买附加高级服务"));

		BuyGoodsExtraDepositFrag deposits = openPicker(f, "购买额外账号保障");
		list = (ListView) deposits.getView().findViewById(R.id.deposit_lv);
		assertFalse("below its minimum order price", list.getAdapter().getView(1, null, list).isEnabled());
		// that row, reused for an affordable option, takes clicks again
		assertTrue(list.getAdapter().getView(0, list.getAdapter().getView(1, null, list), list).isEnabled());
		list.getAdapter().getView(0, null, list).performClick();
		deposits.getView().findViewById(R.id.btn_ok).performClick();
		back(f);
		assertEquals("3.00元", value(root, "购买额外账号保障"));
		// The deposit row shows each deposit as a term of a sum. The level pick below adds its own
		// 150.
		assertEquals("100元+50元", value(root, "垫付保证金"));

		final WorkerDDLevelFragment levels = openPicker(f, "选择打手等级");
		final LinearLayout rows = (LinearLayout) levels.getView().findViewById(R.id.worker_level_content);
		// The level rows load asynchronously, so the test waits for all three before tapping the
		// second.
		waitFor(() -> rows.getChildCount() == 3);
		rows.getChildAt(1).performClick();
		back(f);
		assertEquals("金牌打手(10.00元)", value(root, "选择打手等级"));
		// 85 + 10 (speed) + 3 (deposit) + 10 (level) + 2 (service fee)
		assertEquals("110.00", text(root, R.id.pay_prices_tv));
		assertEquals("100元+50元+150元", value(root, "垫付保证金"));

		// another count changes the base the level was priced on
		row(root, "购买").findViewById(R.id.num_plus).performClick();
		root.findViewById(R.id.pay_btn).performClick();
		// Paying after the count change refuses the stale level pick with a toast instead of going
		// on to buy.
		assertEquals("选择打手等级信息已过期, 请重新选择", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void buyingConfirmsChecksTheAcceptWindowAndOpensTheBuyScreen() throws Exception {
		login("13800000001", "123456");
		GoodsDetail.GoldDetail gold = Goods.gold();
		// a one-minute window that the server's time has passed today; in the hour after midnight,
		// one it has not reached yet
		final boolean afterMidnight = java.util.Calendar.getInstance().get(java.util.Calendar.HOUR_OF_DAY) == 0;
		gold.acceptStart = afterMidnight ? "23:00" : "00:00";
		gold.acceptEnd = gold.acceptStart;
		GoodsDetailFragment f = open(gold);
		final boolean[] told = {false};
		// onPageHidden records whether the class it receives is this page. The test expects that
		// once a successful buy result has been delivered.
		f.setPageCallback(new PageCallback() {
			@Override
			public void onPageHidden(Class<?> page) {
				told[0] = page == GoodsDetailFragment.class;
			}
		});
		f.getView().findViewById(R.id.pay_btn).performClick();
		// Before anything is bought, the first dialog states the compensation for one unit: 6.00,
		// as in the first test.
		assertEquals("如果发生无货或黑金，商家将为您赔付6.00元(实际金额以商城最新规则为准)。\n  是否继续?",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		confirm();
		// outside the seller's window, delivery moves to its next window
		waitFor(() -> shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
				.contains(afterMidnight ? "今日接单时间" : "次日接单时间"));
		confirm();
		ShadowActivity.IntentForResult buy = shadowOf(f.getActivity()).getNextStartedActivityForResult();
		assertEquals(BuyGoodsActivity.class.getName(), buy.intent.getComponent().getClassName());
		// Requests started from a support fragment carry the fragment's index above the low 16
		// bits, so the mask recovers the code the fragment passed.
		assertEquals(GoodsDetailFragment.REQUEST_BUY_GOODS, buy.requestCode & 0xffff);
		BuyData.BuyDesc desc = GameApp.getBuyMgr(null).getBuyDesc();
		assertEquals("G2001", desc.goods.dbno);
		// One unit is priced as in the first test: 10 + 2 = 12.
		assertEquals(12f, desc.payPrice, 0.001f);

		// Delivering RESULT_OK for the buy request is what makes the page report itself hidden.
		shadowOf(f.getActivity()).receiveResult(buy.intent, Activity.RESULT_OK, null);
		assertTrue(told[0]);
	}

	@Test
	public void ddGoodsWithoutSpeedOrWinServicesArePricedWithoutTheirRow() throws Exception {
		login("13800000001", "123456");
		// Replacing the server's extra_dd for G2002 with an empty array leaves the DD goods with
		// no speed or win services to offer.
		server.state.getJSONObject("buy_goods").getJSONObject("G2002").put("extra_dd", new org.json.JSONArray());
		GoodsDetailFragment f = open(Goods.dd());
		assertEquals(null, row(f.getView(), "购买附加高级服务"));
		// The total is the same 87 as the previous test showed before any service was picked.
		assertEquals("87.00", text(f.getView(), R.id.pay_prices_tv));
	}

	@Test
	public void goodsWithoutAQuantityAreSoldByTheUnit() throws Exception {
		GoodsDetail.GoldDetail gold = Goods.gold();
		// With quantity "0", the maximum still reads 50.00金, as it does for the unchanged fixture.
		gold.quantity = "0";
		GoodsDetailFragment f = open(gold);
		assertEquals("50.00金", value(f.getView(), "最多购买数量"));
	}

	@Test
	public void aZeroPriceIsRefused() throws Exception {
		GoodsDetail.GoldDetail gold = Goods.gold();
		gold.price = "0";
		GoodsDetailFragment f = open(gold);
		f.getView().findViewById(R.id.pay_btn).performClick();
		// A zero price is stopped at the pay button with a toast, before any dialog appears.
		assertEquals("金额错误", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void ownEquipmentShowsItsAttributesAndShopButCannotBeBought() throws Exception {
		login("13800000001", "123456");
		GoodsDetailFragment f = open(Goods.equip());
		View root = f.getView();
		// The equipment attributes arrive after the total, so the test waits for one of their
		// rows.
		waitFor(() -> row(root, "物品等级") != null);
		assertEquals("480", value(root, "物品等级"));
		assertEquals("单手剑", value(root, "装备类型"));
		assertEquals("自售商品", text(root, R.id.pay_btn));
		// The logged-in account is this item's seller, so the pay button is relabelled and
		// disabled.
		assertFalse(root.findViewById(R.id.pay_btn).isEnabled());

		row(root, "卖家昵称").performClick();
		f.getFragmentManager().executePendingTransactions();
		PersonalShopFragment shop = (PersonalShopFragment) f.getFragmentManager().findFragmentById(R.id.content);
		// Tapping the seller row opens that seller's shop, keyed by the seller's account.
		assertEquals("13800000001", shop.getShopInfo().account);
		assertTrue(text(shop.getView(), R.id.simple_page_text).startsWith("风行商行\n游戏: "));
	}
}
