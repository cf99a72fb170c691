/*
 * Tests the help and service screens for an order against the server state from ServerTestBase.
 * These cover the double-ball number picker and its checks, the customer and service contact
 * screens, the profit screen, and the recommended apps screen with its tabs. The profit screen
 * sends the user to the picker and then claims rewards. Screens that need an order get ORDER
 * through setOrderNo before they are hosted, and most tests log in first. Assertions read toasts,
 * the intents and results of the host activity, and the server's record for the order.
 */
package com.telralor.game.ui.help;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;

import com.telralor.game.CommonFragmentActivity;
import com.telralor.game.ServerTestBase;
import com.telralor.game.dd.R;
import com.telralor.game.ui.main.SuperAutoComplete;
import com.telralor.game.ui.order.buyer.MyOrderCentreFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class HelpScreensTest extends ServerTestBase {
	/**
	 * The order number given to each order screen; the claim and save assertions read the server's
	 * record under this key.
	 */
	private static final String ORDER = "D20261201001";

	/**
	 * The click goes through the grid's item listener as a tap would, with the position also used
	 * as the row id. getChildAt counts only laid-out children, so only positions the grid has laid
	 * out can be picked.
	 */
	private static void pick(GridView grid, int position) {
		grid.performItemClick(grid.getChildAt(position), position, position);
	}

	@Test
	public void doubleBallChecksThePickAndReturnsIt() {
		DoubleBallFragment f = host(new DoubleBallFragment());
		View v = f.getView();
		GridView red = (GridView) v.findViewById(R.id.ii_ssq_red_number_container);
		GridView blue = (GridView) v.findViewById(R.id.ii_ssq_blue_number_container);
		// Positions 0, 3, 6, 9 and 12 pick the red numbers 1, 4, 7, 10 and 13, since positions
		// start at zero; five reds trigger a toast asking for one more.
		for (int i = 0; i < 5; i++) {
			pick(red, i * 3);
		}
		assertEquals("您还需要选择1个红球", ShadowToast.getTextOfLatestToast());
		// Confirming with only five reds is refused with a toast.
		v.findViewById(R.id.tv_sucess).performClick();
		assertEquals("只能选择六个红球", ShadowToast.getTextOfLatestToast());
		// Position 32 is red number 33, which makes six reds; picking two blues then fails the
		// one-blue check.
		pick(red, 32);
		pick(blue, 3);
		pick(blue, 4);
		v.findViewById(R.id.tv_sucess).performClick();
		assertEquals("只能选择一个蓝球", ShadowToast.getTextOfLatestToast());
		// Tapping blue position 3 again deselects it, leaving position 4, which is blue number 5;
		// the result is therefore "1,4,7,10,13,33 | 5".
		pick(blue, 3);
		v.findViewById(R.id.tv_sucess).performClick();
		Activity host = f.getActivity();
		// A valid pick finishes the host with RESULT_OK and two extras: the full result, and the
		// reds without the blue part.
		assertTrue(host.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(host).getResultCode());
		assertEquals("1,4,7,10,13,33 | 5", shadowOf(host).getResultIntent().getStringExtra(DoubleBallFragment.EXTRA_RESULT));
		assertEquals("1,4,7,10,13,33", shadowOf(host).getResultIntent().getStringExtra(DoubleBallFragment.EXTRA_RED_RESULT));
	}

	@Test
	public void doubleBallRandomPicksAndCopiesTheContact() {
		DoubleBallFragment f = host(new DoubleBallFragment());
		View v = f.getView();
		// The random buttons fill both colours, so confirming passes the checks; the result is
		// matched only by shape, six reds, a bar and one blue.
		v.findViewById(R.id.tv_random_red).performClick();
		v.findViewById(R.id.tv_random_blue).performClick();
		// Tapping the QQ entry copies the contact number to the clipboard.
		v.findViewById(R.id.tv_qq).performClick();
		ClipboardManager clip = (ClipboardManager) f.getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("800012345", clip.getText().toString());
		v.findViewById(R.id.tv_sucess).performClick();
		String result = shadowOf(f.getActivity()).getResultIntent().getStringExtra(DoubleBallFragment.EXTRA_RESULT);
		assertTrue(result, result.matches("(\\d+,){5}\\d+ \\| \\d+"));
		// The title's right-hand text opens NeedToKnownFragment through CommonFragmentActivity.
		f.getActivity().findViewById(R.id.title_right_text).performClick();
		assertEquals(com.telralor.game.ui.action.NeedToKnownFragment.class.getName(),
				shadowOf(f.getActivity()).getNextStartedActivity().getStringExtra(CommonFragmentActivity.EXTRA_FRAGMENT));
	}

	@Test
	public void customerScreenShowsTheServiceQqOpensTheGroupAndGoesOn() throws Exception {
		login("13900000002", "abcdef");
		OneToOneCustomerFragment f = new OneToOneCustomerFragment();
		f.setOrderNo(ORDER);
		host(f);
		// The QQ number comes from the server after hosting, so the test waits for it before
		// tapping.
		waitFor(() -> text(f.getView(), R.id.tv_QQNum).equals("800012345"));
		f.getView().findViewById(R.id.tv_addQQGroup).performClick();
		// peekNextStartedActivity leaves the intent in place while waiting; getNextStartedActivity
		// then takes it out to check the group link.
		waitFor(() -> shadowOf(f.getActivity()).peekNextStartedActivity() != null);
		assertTrue(shadowOf(f.getActivity()).getNextStartedActivity().getDataString().endsWith("k%3Dk7Hc2Qx"));
		f.getView().findViewById(R.id.tv_next).performClick();
		// The hide is only a pending transaction until executePendingTransactions applies it.
		f.getFragmentManager().executePendingTransactions();
		assertTrue(f.isHidden());
	}

	@Test
	public void serviceScreenNeedsAPickAndAContactThenSavesIt() throws Exception {
		login("13900000002", "abcdef");
		final OneToOneServiceFragment f = new OneToOneServiceFragment();
		f.setOrderNo(ORDER);
		host(f);
		final SuperAutoComplete picker = (SuperAutoComplete) f.getView().findViewById(R.id.sac_weiXinQQ);
		// The picker's two options arrive from the server, and the first tap on next is refused
		// until one is chosen.
		waitFor(() -> picker.getAdapter() != null && picker.getAdapter().getCount() == 2);
		f.getView().findViewById(R.id.tv_next).performClick();
		assertEquals("请选择客服微信或QQ", ShadowToast.getTextOfLatestToast());
		// Calling the listener directly with position 1 chooses the second option without opening
		// the dropdown; the saved values below show this is the WeChat option.
		picker.getOnItemClickListener().onItemClick(null, null, 1, 1);
		f.getView().findViewById(R.id.tv_next).performClick();
		assertEquals("请输入您的微信号", ShadowToast.getTextOfLatestToast());
		((EditText) f.getView().findViewById(R.id.tv_weixin)).setText("li_wx");
		// With an option and a contact, the save reaches the server, which stores both labelled
		// values on the order; the fragment hides once the save is done.
		f.getView().findViewById(R.id.tv_next).performClick();
		waitFor(f::isHidden);
		assertEquals("玩家微信:li_wx", server.order(ORDER).getString("buyer_im"));
		assertEquals("客服微信:kefu_weixin", server.order(ORDER).getString("kefu_im"));
	}

	/**
	 * Walks down from mRvProfit through two first children to reach the row list, so a change in
	 * the layout nesting breaks this lookup.
	 */
	private static View profitRow(OneToOneProfitFragment f, int i) {
		ViewGroup list = (ViewGroup) ((ViewGroup) ((ViewGroup) f.getView().findViewById(R.id.mRvProfit)).getChildAt(0)).getChildAt(0);
		return list.getChildAt(i);
	}

	@Test
	public void profitListsRewardsTakesPickedNumbersAndClaims() throws Exception {
		login("13900000002", "abcdef");
		final OneToOneProfitFragment f = new OneToOneProfitFragment();
		f.setOrderNo(ORDER);
		host(f);
		// Waiting for the second row makes sure the whole list has arrived before anything is
		// read.
		waitFor(() -> profitRow(f, 1) != null);
		assertEquals("03,08,15,21,27,30 | 09", text(profitRow(f, 0), R.id.tv_msg));
		// Only the first reward row can have its numbers changed; the second row hides its change
		// button.
		assertEquals(View.GONE, profitRow(f, 1).findViewById(R.id.tv_change).getVisibility());

		// The change button starts DoubleBallFragment for a result. The request code is masked to
		// its low 16 bits because the support FragmentActivity packs the fragment's index into the
		// higher bits.
		profitRow(f, 0).findViewById(R.id.tv_change).performClick();
		ShadowActivity host = shadowOf(f.getActivity());
		ShadowActivity.IntentForResult pick = host.getNextStartedActivityForResult();
		assertEquals(DoubleBallFragment.class.getName(), pick.intent.getStringExtra(CommonFragmentActivity.EXTRA_FRAGMENT));
		assertEquals(OneToOneProfitFragment.REQUEST_SELECT_BALL, pick.requestCode & 0xffff);
		// The picker's result is delivered by hand, and the row then shows the returned numbers.
		host.receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().putExtra(DoubleBallFragment.EXTRA_RESULT, "1,2,3,4,5,6 | 7"));
		assertEquals("1,2,3,4,5,6 | 7", text(profitRow(f, 0), R.id.tv_msg));

		// Claiming sends the row's numbers to the server, which stores them on the order.
		f.getView().findViewById(R.id.tv_gain).performClick();
		waitFor(() -> "领取成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("1,2,3,4,5,6 | 7", server.order(ORDER).getString("caipiao"));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The success dialog's positive button opens the order centre on its waiting tab;
		// idleMainLooper runs the work the click posted before the started intent is read.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		Intent centre = host.getNextStartedActivity();
		assertEquals(MyOrderCentreFragment.TAB_WAITING, centre.getIntExtra(MyOrderCentreFragment.EXTRA_TAB, 0));
	}

	@Test
	public void claimedOrderHasNoRewardsAndShowsTheServiceDialog() throws Exception {
		login("13900000002", "abcdef");
		// Marking the order as claimed before hosting makes the screen show the service dialog
		// instead of the rewards. The dialog's negative button opens CustomerServicerFragment.
		server.order(ORDER).put("fuli_claimed", true);
		OneToOneProfitFragment f = new OneToOneProfitFragment();
		f.setOrderNo(ORDER);
		host(f);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(com.telralor.game.ui.user.CustomerServicerFragment.class.getName(),
				shadowOf(f.getActivity()).getNextStartedActivity().getStringExtra(CommonFragmentActivity.EXTRA_FRAGMENT));
	}

	/**
	 * Walks down from mRvRecommend through two first children to reach the visible grid of apps.
	 */
	private static ViewGroup appGrid(RecommendAppFragment f) {
		return (ViewGroup) ((ViewGroup) ((ViewGroup) f.getView().findViewById(R.id.mRvRecommend)).getChildAt(0)).getChildAt(0);
	}

	private static ViewGroup tabs(RecommendAppFragment f) {
		return (ViewGroup) ((ViewGroup) f.getView().findViewById(R.id.tabLayouts)).getChildAt(0);
	}

	/** The recommended apps from the stand-in's market, once its tabs and first apps show. */
	private RecommendAppFragment openApps() throws Exception {
		// The static marketHost must point at the test server before hosting. It stays set after
		// the test because it is a static field.
		RecommendAppFragment.marketHost = server.url();
		final RecommendAppFragment f = host(new RecommendAppFragment());
		// The screen is ready once it shows three tabs and at least one app.
		waitFor(() -> tabs(f).getChildCount() == 3 && appGrid(f).getChildCount() > 0);
		return f;
	}

	@Test
	public void recommendedAppsFollowTheTabsAndOpenTheirLink() throws Exception {
		final RecommendAppFragment f = openApps();
		final ViewGroup tabs = tabs(f);
		// The third tab holds a single app, and tapping its first child opens the app's link with
		// ACTION_VIEW.
		tabs.getChildAt(2).performClick();
		waitFor(() -> appGrid(f).getChildCount() == 1 && text(appGrid(f), R.id.tv_name).equals("截图工具"));
		((ViewGroup) appGrid(f).getChildAt(0)).getChildAt(0).performClick();
		Intent open = shadowOf(f.getActivity()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("https://apps.example/shot", open.getDataString());
	}

	@Test
	public void aQuickSecondTabShowsOnlyItsOwnApps() throws Exception {
		final RecommendAppFragment f = openApps();
		final ViewGroup tabs = tabs(f);
		// A tab tap clears the list straight away, before that tab's request has answered.
		tabs.getChildAt(1).performClick();
		// the grid empties with its list until the tab's apps arrive
		assertEquals(0, appGrid(f).getChildCount());
		tabs.getChildAt(2).performClick();
		// The second tap comes before the first tap's apps arrive. After finishRequests lets both
		// requests finish, the list must match the last tab picked, with the third tab's app shown
		// first.
		finishRequests();
		assertEquals(2, ((android.support.v7.widget.RecyclerView) f.getView().findViewById(R.id.mRvRecommend)).getAdapter().getItemCount());
		assertEquals("截图工具", text(appGrid(f), R.id.tv_name));
	}
}
