/*
 * Tests the job-taking screens. A game's job tabs are hosted in a CommonFragmentActivity, and each
 * tab page holds a list of jobs from the test server's jiedan_jobs. Tapping a job checks login and
 * identity verification before opening its detail. Taking a job from the detail confirms the
 * amount, checks the job and the taker's balance on the server, and starts the cashier for a
 * result. Lists and details load asynchronously, so the helpers wait on adapter counts, the
 * content fragment and the shown total before reading them. Detail text is checked by flattening
 * every TextView into one label|value string.
 */
package com.telralor.game.ui.main.PaoJieDan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.telralor.game.CommonFragmentActivity;
import com.telralor.game.ServerTestBase;
import com.telralor.game.buyer.PayConfig;
import com.telralor.game.dd.R;
import com.telralor.game.ui.login.LoginActivity;
import com.telralor.game.ui.main.help.HelpContentFrag;
import com.telralor.game.ui.money.PayForHomeOrderFragment;
import com.telralor.game.ui.user.PersonalInfoManageFgt;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class JieDanTest extends ServerTestBase {

	/** The job tabs of a game, as the game pick opens them. */
	private static JieDanGoodsTabView tabs(String game) {
		// The tabs fragment is named by class in EXTRA_FRAGMENT and receives the game through the
		// "game" extra, the same way the game pick sends it. A null game is passed through as is.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommonFragmentActivity.class);
		intent.putExtra(CommonFragmentActivity.EXTRA_FRAGMENT, JieDanGoodsTabView.class.getName());
		intent.putExtra("game", game);
		FragmentActivity activity = Robolectric.buildActivity(CommonFragmentActivity.class, intent).setup().get();
		return (JieDanGoodsTabView) activity.getSupportFragmentManager().findFragmentById(R.id.content);
	}

	private static ListView list(JieDanGoodsTabView f, int tab) {
		ViewGroup pages = (ViewGroup) f.getView().findViewById(R.id.tab_page);
		// Each tab is a child of tab_page in tab order, with its list under android.R.id.list.
		return (ListView) pages.getChildAt(tab).findViewById(android.R.id.list);
	}

	private static String titles(ListView list) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Joins the orderId of every adapter item with spaces, for one-line comparisons.
			sb.append(((JieDanGoodsInfo.GoodsItem) list.getAdapter().getItem(i)).orderId).append(' ');
		}
		return sb.toString().trim();
	}

	private static View row(ListView list, int i) {
		// A null convertView makes the adapter build a fresh row on each call, so a row read after
		// a reload reflects the current data.
		return list.getAdapter().getView(i, null, list);
	}

	/** Taps the first pending job of the game and waits for its detail. */
	private JieDanGoodsDetailFragment detail(String game) throws Exception {
		final JieDanGoodsTabView f = tabs(game);
		// Waits in order for three things: the first tab's list, then the detail fragment in
		// R.id.content, then its total, which appears once the job's detail has loaded.
		waitFor(() -> list(f, 0).getAdapter().getCount() > 0);
		row(list(f, 0), 0).performClick();
		waitFor(() -> f.getFragmentManager().findFragmentById(R.id.content) instanceof JieDanGoodsDetailFragment);
		final JieDanGoodsDetailFragment d = (JieDanGoodsDetailFragment) f.getFragmentManager().findFragmentById(R.id.content);
		waitFor(() -> text(d.getView(), R.id.pay_prices_tv).length() > 0);
		return d;
	}

	private static String rows(View root) {
		StringBuilder sb = new StringBuilder();
		// Collects every TextView's text, each followed by '|', depth-first. A label and its value
		// therefore read as "label|value|" when they are adjacent views.
		collect(root, sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		// TextView subclasses, such as buttons, count too. A TextView's own children are not
		// visited.
		if (v instanceof TextView) {
			sb.append(((TextView) v).getText()).append('|');
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), sb);
			}
		}
	}

	@Test
	public void theTabsListPendingAndAcceptedJobsAndTheButtonRefreshes() throws Exception {
		login("13800000001", "123456");
		final JieDanGoodsTabView f = tabs("wow");
		waitFor(() -> list(f, 0).getAdapter().getCount() > 0);
		// Only JD1001 is pending. Its row shows the job title, and the price with a yuan sign and
		// two decimals.
		assertEquals("JD1001", titles(list(f, 0)));
		assertEquals("满级代练 3天", text(row(list(f, 0), 0), R.id.dan_title));
		assertEquals("¥120.00", text(row(list(f, 0), 0), R.id.dan_price));

		((ViewGroup) f.getView().findViewById(R.id.tab_titles)).getChildAt(1).performClick();
		waitFor(() -> list(f, 1).getAdapter().getCount() > 0);
		assertEquals("JD1003", titles(list(f, 1)));
		// Accepted jobs hide their remove control.
		assertEquals(View.GONE, row(list(f, 1), 0).findViewById(R.id.dan_remove).getVisibility());

		((ViewGroup) f.getView().findViewById(R.id.tab_titles)).getChildAt(0).performClick();
		// Giving the first server job a taker, then tapping the title's refresh, drops it from the
		// pending list, which then shows its empty text.
		server.state.getJSONArray("jiedan_jobs").getJSONObject(0).put("taker_uuid", "u9");
		f.getActivity().findViewById(R.id.title_right_img).performClick();
		waitFor(() -> list(f, 0).getAdapter().getCount() == 0);
		View page = ((ViewGroup) f.getView().findViewById(R.id.tab_page)).getChildAt(0);
		assertEquals("暂时没有待接的单子", text(page, R.id.error_info_tv));
	}

	@Test
	public void theGamePickOpensTheJobTabsWhoseHelpButtonShowsTheGamesHelpText() throws Exception {
		SelectGameForPaojieDanFrag pick = new SelectGameForPaojieDanFrag();
		pick.setArguments(new android.os.Bundle());
		// Tapping the glory tile starts the tabs screen with game "glory". Robolectric does not
		// launch the started activity, so the test opens the tabs itself afterwards.
		host(pick).getView().findViewById(R.id.jiedan_game_glory).performClick();
		Intent opened = shadowOf(pick.getActivity()).getNextStartedActivity();
		assertEquals(JieDanGoodsTabView.class.getName(), opened.getStringExtra(CommonFragmentActivity.EXTRA_FRAGMENT));
		assertEquals("glory", opened.getStringExtra("game"));

		final JieDanGoodsTabView f = tabs("glory");
		TextView help = (TextView) f.getActivity().findViewById(R.id.title_right_text);
		help.performClick();
		waitFor(() -> f.getFragmentManager().findFragmentById(R.id.content) instanceof HelpContentFrag);
		HelpContentFrag page = (HelpContentFrag) f.getFragmentManager().findFragmentById(R.id.content);
		f.getFragmentManager().executePendingTransactions();
		assertTrue(text(page.getView(), R.id.simple_page_text).startsWith("接单须知（王者荣耀）"));

		// opened without a game, the help is League of Legends'
		final JieDanGoodsTabView lol = tabs(null);
		lol.getActivity().findViewById(R.id.title_right_text).performClick();
		waitFor(() -> lol.getFragmentManager().findFragmentById(R.id.content) instanceof HelpContentFrag);
		lol.getFragmentManager().executePendingTransactions();
		assertTrue(text(lol.getFragmentManager().findFragmentById(R.id.content).getView(), R.id.simple_page_text)
				.startsWith("接单须知（英雄联盟）"));
	}

	@Test
	public void aRowAsksToLogInThenToVerifyThenShowsTheJob() throws Exception {
		final JieDanGoodsTabView f = tabs("wow");
		waitFor(() -> list(f, 0).getAdapter().getCount() > 0);
		row(list(f, 0), 0).performClick();
		// When logged out, tapping a row starts the login screen instead of the detail.
		assertEquals(LoginActivity.class.getName(), shadowOf(f.getActivity()).getNextStartedActivity().getComponent().getClassName());

		login("13900000002", "abcdef");
		row(list(f, 0), 0).performClick();
		AlertDialog verify = ShadowAlertDialog.getLatestAlertDialog();
		// This account is logged in but not verified, so the tap asks it to verify, and yes opens
		// the personal info screen.
		assertEquals("您还没有完成实名认证, 现在去认证?", shadowOf(verify).getMessage().toString());
		verify.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(PersonalInfoManageFgt.class.getName(),
				shadowOf(f.getActivity()).getNextStartedActivity().getStringExtra(CommonFragmentActivity.EXTRA_FRAGMENT));

		login("13800000001", "123456");
		JieDanGoodsDetailFragment d = detail("wow");
		String shown = rows(d.getView());
		assertTrue(shown, shown.contains("满级代练 3天|"));
		// 72 is the required completion time in hours. The level row pairs 10 levels with one hour
		// per level.
		assertTrue(shown, shown.contains("要求完成时间(小时)|72|"));
		assertTrue(shown, shown.contains("职业|法师|"));
		assertTrue(shown, shown.contains("升级|10级|") && shown.contains("每级一小时|"));
		assertTrue(shown, shown.contains("一区 银月|"));
		assertTrue(shown, shown.contains("如果未达成, 需要赔付30.00"));
		// 150.00 is the amount that the take confirmation deducts in the next test.
		assertEquals("150.00", text(d.getView(), R.id.pay_prices_tv));

		// the job's owner, once verified, cannot take it
		server.state.getJSONArray("users").getJSONObject(1).put("verify_state", 1);
		// With the second user record marked verified, that account passes the gate. As the job's
		// owner, it sees the pay button disabled.
		login("13900000002", "abcdef");
		assertFalse(detail("wow").getView().findViewById(R.id.pay_btn).isEnabled());
	}

	@Test
	public void takingAJobChecksItAndTheDepositAsksThenGoesToPayment() throws Exception {
		login("13800000001", "123456");
		JieDanGoodsDetailFragment d = detail("wow");
		d.getView().findViewById(R.id.pay_btn).performClick();
		// The pay tap first checks the job with the server, so the dialog appears only after that
		// reply.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("将从您的可用商品金中扣除150.00", shadowOf(confirm).getMessage().toString());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();

		ShadowActivity.IntentForResult pay = shadowOf(d.getActivity()).getNextStartedActivityForResult();
		// Masked to the low 16 bits, which keep the code the detail fragment used.
		assertEquals(260, pay.requestCode & 0xffff);
		PayConfig config = (PayConfig) pay.intent.getSerializableExtra(PayForHomeOrderFragment.EXTRA_PAY_CONFIG);
		assertEquals(PayConfig.MODE_JIEDAN, config.payMode);
		assertEquals("JD1001", config.orderNo);
		assertEquals(150f, config.amount, 0.001);

		// The cashier is built from the very intent the detail started. Backing out of it sets
		// RESULT_CANCELED, which is then fed back to the detail.
		CommonFragmentActivity cashier = Robolectric.buildActivity(CommonFragmentActivity.class, pay.intent).setup().get();
		cashier.onBackPressed();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(cashier).getResultCode());
		shadowOf(d.getActivity()).receiveResult(pay.intent, shadowOf(cashier).getResultCode(), shadowOf(cashier).getResultIntent());
		// A cancelled payment leaves the detail page in place.
		assertTrue(d.isVisible());
	}

	@Test
	public void aTakenJobIsRefusedAndAShortDepositOffersToPayTheRest() throws Exception {
		login("13800000001", "123456");
		JieDanGoodsDetailFragment d = detail("wow");
		// The job is taken on the server after the detail has loaded, so only the check on the pay
		// tap sees it. The result is a toast and no dialog.
		server.state.getJSONArray("jiedan_jobs").getJSONObject(0).put("taker_uuid", "u9");
		d.getView().findViewById(R.id.pay_btn).performClick();
		waitFor(() -> "该单已被接走".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());

		d = detail("glory");
		d.getView().findViewById(R.id.pay_btn).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// For glory's job the available balance falls short of the 400.00 needed, so the dialog
		// offers to pay the 100.00 difference.
		assertEquals("您的可用商品金不足400.00元, 是否支付差额100.00?",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
