/*
 * Runs MainActivity under Robolectric against the test server. Launching waits until the main page
 * fragment sits in R.id.content with its root view built. Tests then switch tabs, deliver intents
 * and activity results, idle the looper to advance timed rotations, and read the started intents,
 * toasts and dialogs. Login-gated entries are tested in four steps: catch the LoginActivity
 * request, log in through the test base, deliver RESULT_LOGGED_IN, then check that the requested
 * page or screen opens. Server state is edited directly to seed messages and to observe logged
 * banner clicks.
 */
package com.telralor.game.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import com.telralor.game.CommonFragmentActivity;
import com.telralor.game.ServerTestBase;
import com.telralor.game.dd.R;
import com.telralor.game.home.data.MallMessageManager;
import com.telralor.game.ui.login.LoginActivity;
import com.telralor.game.ui.product_discount.DiscountProductsFragment;
import com.telralor.game.ui.promotioner.QRCodeScan;
import com.telralor.game.ui.user.PersonalPageFragment;
import com.telralor.game.ui.user.UserSignFgt;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

public class MainActivityTest extends ServerTestBase {

	@Test
	public void siteMessagesAnswerEveryRequest() throws Exception {
		// The second round starts only after the first has completed, and its callback must still
		// be called.
		for (int i = 0; i < 2; i++) {
			final boolean[] done = new boolean[1];
			// The one-element array lets the lambda set a flag that the wait can read.
			MallMessageManager.getInstance().requestAll(() -> done[0] = true);
			waitFor(() -> done[0]);
		}
	}

	private static Fragment page(MainActivity a) {
		return a.getSupportFragmentManager().findFragmentById(R.id.content);
	}

	private MainActivity launch(Intent intent) throws Exception {
		final MainActivity a = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		// The page fragment is placed only after loading, so the wait covers both the fragment and
		// its rootView.
		waitFor(() -> page(a) instanceof MainPageFragment && ((MainPageFragment) page(a)).rootView != null);
		return a;
	}

	private MainActivity launch() throws Exception {
		return launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
	}

	@Test
	public void withoutNetworkTheErrorPanelShowsAndRefreshLoadsLater() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// The current network info is kept so it can be restored before refresh.
		android.net.NetworkInfo network = cm.getActiveNetworkInfo();
		// With no active network, the activity shows the error panel and hides the content instead
		// of loading.
		shadowOf(cm).setActiveNetworkInfo(null);
		final MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals("没有网络，请检测网络是否打开", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, a.findViewById(R.id.data_error_info_ll).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.content).getVisibility());
		// Restoring the network before tapping refresh lets the reload reach the main page.
		shadowOf(cm).setActiveNetworkInfo(network);
		a.findViewById(R.id.refresh).performClick();
		waitFor(() -> page(a) instanceof MainPageFragment);
		assertEquals(View.VISIBLE, a.findViewById(R.id.content).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.data_error_info_ll).getVisibility());
	}

	@Test
	public void tabsSwitchAndHighlightAndAnIntentOpensTheUserPageAfterLogin() throws Exception {
		MainActivity a = launch();
		assertTrue(a.findViewById(R.id.mainPageTab).isSelected());
		a.findViewById(R.id.userPageTab).performClick();
		a.getSupportFragmentManager().executePendingTransactions();
		assertTrue(page(a) instanceof PersonalPageFragment);
		assertTrue(a.findViewById(R.id.userPageTab).isSelected());
		assertFalse(a.findViewById(R.id.mainPageTab).isSelected());
		a.findViewById(R.id.mainPageTab).performClick();
		a.getSupportFragmentManager().executePendingTransactions();
		assertTrue(page(a) instanceof MainPageFragment);

		// a logged-out user asked to the user page logs in first
		a.onNewIntent(new Intent().putExtra(MainActivity.pageIdKey, MainActivity.PAGE_USER));
		ShadowActivity.IntentForResult login = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
		// The login screen is started for a result, and the main page stays in place until that
		// result arrives.
		assertTrue(page(a) instanceof MainPageFragment);
		login("13900000002", "abcdef");
		// RESULT_LOGGED_IN for the login request completes the deferred switch to the user page.
		shadowOf(a).receiveResult(login.intent, LoginActivity.RESULT_LOGGED_IN, null);
		a.getSupportFragmentManager().executePendingTransactions();
		assertTrue(page(a) instanceof PersonalPageFragment);
		// the page shown before the login shows the user now
		assertEquals("小李", text(page(a).getView(), R.id.personal_nickname));
		a.onNewIntent(new Intent().putExtra(MainActivity.pageIdKey, MainActivity.PAGE_MAIN));
		a.getSupportFragmentManager().executePendingTransactions();
		assertTrue(page(a) instanceof MainPageFragment);
	}

	@Test
	public void gameDataLoadedAfterTheAppWentToTheBackgroundStillShowsTheMainPage() throws Exception {
		// The activity reaches the stopped state, with its state saved, while the game data may
		// still be loading. The wait checks that the main page is placed regardless.
		final MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().pause()
				.saveInstanceState(new android.os.Bundle()).stop().get();
		waitFor(() -> page(a) instanceof MainPageFragment);
	}

	@Test
	public void refreshShowsTheCurrentPageAgain() throws Exception {
		MainActivity a = launch();
		MainPageFragment main = (MainPageFragment) page(a);
		// Refresh on the main tab leaves the same fragment's view showing.
		a.findViewById(R.id.refresh).performClick();
		a.getSupportFragmentManager().executePendingTransactions();
		assertTrue(main.rootView.isShown());
		a.findViewById(R.id.userPageTab).performClick();
		a.getSupportFragmentManager().executePendingTransactions();
		Fragment user = page(a);
		// On the user tab, refresh keeps that tab's page showing rather than falling back to the
		// main page.
		a.findViewById(R.id.refresh).performClick();
		a.getSupportFragmentManager().executePendingTransactions();
		assertTrue(user.getView().isShown());
	}

	@Test
	public void scanOpensTheScannerAndBackTwiceExits() throws Exception {
		MainActivity a = launch();
		// The scanner opens as a CommonFragmentActivity that names QRCodeScan in EXTRA_FRAGMENT.
		a.findViewById(R.id.scan_qrcode_btn).performClick();
		assertEquals(QRCodeScan.class.getName(),
				shadowOf(a).getNextStartedActivity().getStringExtra(CommonFragmentActivity.EXTRA_FRAGMENT));
		// The first back press only warns with a toast. A second press right after finishes the
		// activity.
		a.onBackPressed();
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		a.onBackPressed();
		assertTrue(a.isFinishing());
	}

	@Test
	public void homeSiteMessageAndLaunchPushOpenTheirDialog() throws Exception {
		// A message scoped to home is seeded into the server state before launching.
		server.state.getJSONArray("messages").put(new JSONObject().put("msg_id", "m9").put("scope_code", "home")
				.put("title", "维护通知").put("message", "https://notice.example/9"));
		MainActivity first = launch();
		// Lets every request the first launch started complete before that activity is finished.
		finishRequests();
		first.finish();
		// the game data is loaded: a new launch shows the main page and the home message at once
		MainActivity again = launch();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("维护通知\nhttps://notice.example/9", shadowOf(dialog).getMessage().toString());
		// The positive button opens the message text as a link, which appears as the data of the
		// next started activity.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("https://notice.example/9", shadowOf(again).getNextStartedActivity().getDataString());

		// A push arriving in the launch intent shows its title and content, joined by a newline,
		// as the dialog's message.
		launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
				.putExtra("Title_Key", "活动").putExtra("Content_Key", "今晚八点开抢"));
		assertEquals("活动\n今晚八点开抢", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void bannerRotatesLogsItsClicksAndStopsWhenHidden() throws Exception {
		MainActivity a = launch();
		final MainPageFragment main = (MainPageFragment) page(a);
		waitFor(() -> main.broadcastView.getText().length() > 0 && text(main.rootView, R.id.ad_title).length() > 0);
		finishRequests(); // the notices' reload restarts their rotation
		assertEquals("春季代练节 全场九折", text(main.rootView, R.id.ad_title));
		assertEquals("平台交易全程担保，请勿线下交易", main.broadcastView.getText().toString());
		// Five seconds of looper time move both the banner and the notice on to their next
		// entries.
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		assertEquals("暑期金币特惠", text(main.rootView, R.id.ad_title));
		assertEquals("新用户注册即送代练折扣券", main.broadcastView.getText().toString());

		// The first banner image sits two levels inside the gallery's first child.
		ViewGroup banner = (ViewGroup) ((ViewGroup) main.adGallery.getChildAt(0)).getChildAt(0);
		banner.getChildAt(0).performClick();
		assertEquals("https://activity.example/spring", shadowOf(a).getNextStartedActivity().getDataString());
		// The click is logged to the server asynchronously. The server counts clicks per ad id
		// under ad_clicks.
		waitFor(() -> server.state.has("ad_clicks"));
		assertEquals(1, server.state.getJSONObject("ad_clicks").getInt("ad1001"));

		a.findViewById(R.id.userPageTab).performClick();
		a.getSupportFragmentManager().executePendingTransactions();
		// With the main page hidden, five more seconds leave the banner on the same ad, which
		// shows that its rotation has stopped.
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		assertEquals("暑期金币特惠", text(main.rootView, R.id.ad_title));
	}

	@Test
	public void gameTagsAndTheEntriesBehindTheLoginGate() throws Exception {
		MainActivity a = launch();
		MainPageFragment main = (MainPageFragment) page(a);
		ViewGroup hot = (ViewGroup) main.rootView.findViewById(R.id.game_tag_hot);
		assertEquals("热门游戏", ((android.widget.TextView) hot.getChildAt(0)).getText().toString());
		// The hot group holds its title plus one game, and the second group is titled separately.
		// The third group is hidden.
		assertEquals(2, hot.getChildCount());
		assertEquals("手游", ((android.widget.TextView) ((ViewGroup) main.rootView.findViewById(R.id.game_tag_2)).getChildAt(0)).getText().toString());
		assertEquals(View.GONE, main.rootView.findViewById(R.id.game_tag_3).getVisibility());

		main.discountView.performClick();
		Intent discount = shadowOf(a).getNextStartedActivity();
		// The discount entry opens the discount products with type 1 in EXTRA_TYPE.
		assertEquals(1, discount.getIntExtra(DiscountProductsFragment.EXTRA_TYPE, 0));

		// Sign-in sits behind the login gate: the login screen comes first, and after
		// RESULT_LOGGED_IN the sign page opens.
		main.userSignView.performClick();
		ShadowActivity.IntentForResult login = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
		login("13800000001", "123456");
		shadowOf(a).receiveResult(login.intent, LoginActivity.RESULT_LOGGED_IN, null);
		assertEquals(UserSignFgt.class.getName(), shadowOf(a).getNextStartedActivity().getStringExtra(CommonFragmentActivity.EXTRA_FRAGMENT));
		// Now logged in, the coupon entry opens a screen directly, with no login step.
		main.couponView.performClick();
		assertNotNull(shadowOf(a).getNextStartedActivity());
	}
}
