package com.telralor.game;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.telralor.game.ui.login.LoginActivity;
import com.telralor.game.chongnengbase.ext_basic.NamePairsList;
import com.telralor.game.chongnengbase.HashUtil;
import com.telralor.game.data.security.CryptoUtil;
import com.telralor.game.net.ApiRequest;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.telralor.game.dd.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import standin.MarketServer;

/** Starts the stand-in server, points the app at it and resets its state before each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {
	protected MarketServer server;

	@Before
	public void startServer() {
		server = MarketServer.start();
		// reset clears whatever an earlier test left on the server.
		server.reset();
		ApiRequest.setServer(server.url());
	}

	/**
	 * Lets the requests still under way finish and reach their screens within this test, so that no
	 * answer lands in the next one.
	 */
	@After
	public void finishRequests() throws Exception {
		// WORKERS is private in ApiRequest and is read by reflection, so renaming it breaks this
		// step for every test.
		java.lang.reflect.Field field = ApiRequest.class.getDeclaredField("WORKERS");
		field.setAccessible(true);
		java.util.concurrent.ThreadPoolExecutor workers = (java.util.concurrent.ThreadPoolExecutor) field.get(null);
		// no worker waits idle, so a request holds a thread of its own from execute() until it has posted
		// its answer; the main looper then hands the answers on, and any request they start is waited for too
		workers.setKeepAliveTime(0, TimeUnit.NANOSECONDS);
		// Gives up after waitFor's 10 seconds and fails the test.
		waitFor(() -> workers.getPoolSize() == 0 && shadowOf(Looper.getMainLooper()).isIdle());
	}

	/** Opens the screen as the app does: inside CommonFragmentActivity's content area. */
	protected static <T extends Fragment> T host(T fragment) {
		CommonFragmentActivity activity = Robolectric.buildActivity(CommonFragmentActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), CommonFragmentActivity.class)).setup().get();
		activity.getSupportFragmentManager().beginTransaction().add(R.id.content, fragment).commit();
		// Runs the fragment's view creation now rather than on a later loop turn.
		activity.getSupportFragmentManager().executePendingTransactions();
		// Then runs what the fragment posted while starting.
		ShadowLooper.idleMainLooper();
		return fragment;
	}

	/** The text of the view with that id inside root. */
	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Runs the main looper until the condition holds (requests finish on worker threads). */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		// After 10 seconds the test fails with "timed out". The condition is checked before each
		// looper run.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			ShadowLooper.idleMainLooper();
			Thread.sleep(5);
		}
	}

	/** Logs in as the server's seeded user and marks the session as the app's user. */
	public static void login(String phone, String password) throws Exception {
		final JSONObject[] answer = new JSONObject[1];
		NamePairsList pairs = new NamePairsList();
		pairs.add("userid", phone);
		// The server gets the phone as userid, its hash as accid and the encoded password.
		pairs.add("accid", HashUtil.hash(phone));
		pairs.add("password", CryptoUtil.encode(password));
		new ApiRequest(ApiRequest.baseUrl + "/user/login", 1).post(pairs, new ApiRequest.ApiCallback() {
			@Override
			public void onResult(Object tag, String url, JSONObject json, boolean ok) {
				answer[0] = json;
			}
		});
		// waitFor runs the main looper, where the answer is handed on.
		waitFor(() -> answer[0] != null);
		// A failed login starts no session and does not fail the test. What follows runs without a
		// logged-in user.
		if (ApiRequest.isSuccess(answer[0])) {
			LoginActivity.startSession(answer[0]);
		}
	}
}
