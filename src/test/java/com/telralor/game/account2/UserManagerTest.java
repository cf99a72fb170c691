/*
 * Tests the logged-in user's data reached through the role manager from GameApp.getUserManager:
 * game roles and the default role, profile fields, bank cards and the bank password, balance,
 * daily sign-in and trade limits, all against the test server. Every request answers
 * asynchronously. Tests record the answer in a callback field or a one-element array that starts
 * null or false, and waitFor polls it until it is set. Most tests log in first, because the server
 * refuses these requests when there is no session.
 */
package com.telralor.game.account2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.telralor.game.GameApp;
import com.telralor.game.ServerTestBase;
import com.telralor.game.limit.GameLimitChecker;
import com.telralor.game.master.RequestCallback;
import com.telralor.game.net.ApiRequest;

import android.content.Context;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class UserManagerTest extends ServerTestBase {

	/**
	 * ok is a boxed Boolean so that null means no answer yet; the body is kept as the message.
	 */
	static class Done extends RequestCallback {
		Boolean ok;
		String msg;

		@Override
		public void onResult(Object tag, String body, boolean ok) {
			this.msg = body;
			this.ok = ok;
		}
	}

	/**
	 * Records either onResult overload; ok stays null until one of them is called.
	 */
	static class Listener implements UserInfoManager.UserInfoListener {
		Boolean ok;
		String msg;

		public boolean isReady() {
			return true;
		}

		public void onResult(boolean success, String msg) {
			this.ok = success;
			this.msg = msg;
		}

		public void onResult(boolean success) {
			this.ok = success;
		}
	}

	private RoleManager manager() {
		return GameApp.getUserManager(null);
	}

	/**
	 * Loads the logged-in user's roles and fails the test at once if the server refuses.
	 */
	private void loadRoles() throws Exception {
		final Done d = new Done();
		manager().loadRoles(d);
		waitFor(() -> d.ok != null);
		assertTrue(d.ok);
	}

	@Test
	public void rolesLoadPerGameAndTheDefaultChangesOnTheServer() throws Exception {
		login("13800000001", "123456");
		loadRoles();
		assertEquals(2, manager().getRolesByGame("wow").size());
		RoleInfo.RoleDetail first = manager().getRolesByGame("wow").get(0);
		assertEquals("铁锤", manager().findDefaultRole("wow", null).roleName);
		assertEquals("暗夜猎手wow一区银月", first.gameInfo);
		// The id is upper-cased to show that hasRole still finds the role when the case differs.
		assertTrue(manager().hasRole("wow", first.roleId.toUpperCase()));

		// One-element arrays let the anonymous callback hand its result back to the test thread.
		final JSONObject[] answer = new JSONObject[1];
		final boolean[] ok = new boolean[1];
		manager().setDefaultRole("wow", first, new ApiRequest.ApiCallback() {
			@Override
			public void onResult(Object tag, String url, JSONObject json, boolean isOk) {
				ok[0] = isOk;
				answer[0] = json;
			}
		});
		waitFor(() -> answer[0] != null);
		assertTrue(ok[0]);
		// Once the server accepts, the local default is already the new role, before any reload.
		assertEquals("暗夜猎手", manager().findDefaultRole("wow", null).roleName);
		loadRoles();
		// RoleIndex receives the position of the default role in the game's list; after the reload
		// the new default is first.
		RoleManager.RoleIndex index = new RoleManager.RoleIndex();
		assertEquals("暗夜猎手", manager().findDefaultRole("wow", index).roleName);
		assertEquals(0, index.index);
	}

	@Test
	public void unknownRoleIsRefusedAndRolesNeedALogin() throws Exception {
		// Without a session the load fails and carries the server's login message as the body.
		final Done d = new Done();
		manager().loadRoles(d);
		waitFor(() -> d.ok != null);
		assertFalse(d.ok);
		assertEquals("请先登录", d.msg);

		login("13800000001", "123456");
		// getOrCreateRole makes a role that exists only locally, so the server refuses to make it
		// the default; getErrorMessage pulls that message out of the JSON answer.
		RoleInfo.RoleDetail ghost = manager().getOrCreateRole("r9", true);
		ghost.roleId = "r9";
		final JSONObject[] answer = new JSONObject[1];
		manager().setDefaultRole("wow", ghost, new ApiRequest.ApiCallback() {
			@Override
			public void onResult(Object tag, String url, JSONObject json, boolean isOk) {
				answer[0] = json;
			}
		});
		waitFor(() -> answer[0] != null);
		assertEquals("角色不存在", ApiRequest.getErrorMessage(answer[0], "", ""));
	}

	@Test
	public void profileLoadsDecodedAndSecretFieldsUpdateThroughTheKeyRequest() throws Exception {
		login("13800000001", "123456");
		final Listener l = new Listener();
		manager().requestUserInfoWatch(l);
		waitFor(() -> l.ok != null);
		UserInfoManager info = manager().getUserInfoWatcher();
		assertEquals("10001", info.get(UserInfoManager.QQ_KEY));
		assertEquals("风行商行", info.get(UserInfoManager.NICKNAME_KEY));
		assertTrue(info.isInfoComplete());

		// putEncoded changes the local value only; the plain update is refused for this field,
		// while the key request saves it.
		info.putEncoded(UserInfoManager.QQ_KEY, "55555");
		final Listener refused = new Listener();
		info.updateUserInfo(refused, new String[] {UserInfoManager.QQ_KEY});
		waitFor(() -> refused.ok != null);
		assertFalse(refused.ok);

		final Listener saved = new Listener();
		info.updateUserKeyInfo(saved, new String[] {UserInfoManager.QQ_KEY});
		waitFor(() -> saved.ok != null);
		assertEquals("修改成功", saved.msg);
		final Listener reload = new Listener();
		// init followed by load re-reads the profile from the server, which proves the new value
		// was stored rather than only kept locally.
		info.init(null, reload);
		info.load();
		waitFor(() -> reload.ok != null);
		assertEquals("55555", info.get(UserInfoManager.QQ_KEY));
	}

	@Test
	public void bankCardsLoadWithTheDefaultCardMasked() throws Exception {
		login("13800000001", "123456");
		final Boolean[] ok = new Boolean[1];
		manager().requestBankWatch(false, success -> ok[0] = success);
		waitFor(() -> ok[0] != null);
		BankCardManager.BankCard card = manager().getBankWatcher().getDefaultCard();
		assertEquals("建设银行", card.bankName);
		// The masked number keeps the first six and the last four digits.
		assertEquals("621700******2000", card.getMaskedCardNo());

		// the next user of the app loads their own cards
		manager().clearCache();
		login("13900000002", "abcdef");
		ok[0] = null;
		manager().requestBankWatch(false, success -> ok[0] = success);
		waitFor(() -> ok[0] != null);
		assertFalse(ok[0]);
	}

	@Test
	public void bankPasswordIsKeptEncoded() throws Exception {
		login("13800000001", "123456");
		manager().saveBankPassword("654321");
		// The bank password is stored under "personalbank" in the manager's preferences, and the
		// stored text must not contain the plain password.
		String stored = RuntimeEnvironment.getApplication().getSharedPreferences(manager().getPrefsName(), Context.MODE_PRIVATE)
				.getString("personalbank", "");
		assertFalse(stored.contains("654321"));
		assertEquals("654321", manager().getBankPassword());
	}

	@Test
	public void emptyCardListIsAFailure() throws Exception {
		login("13900000002", "abcdef");
		final Boolean[] ok = new Boolean[1];
		manager().requestBankWatch(true, success -> ok[0] = success);
		waitFor(() -> ok[0] != null);
		assertFalse(ok[0]);
		// With no cards there is no default card either.
		assertEquals(null, manager().getBankWatcher().getDefaultCard());
	}

	@Test
	public void moneyInfoReadsBalanceAndDeposit() throws Exception {
		login("13800000001", "123456");
		final MoneyInfo money = new MoneyInfo();
		final Done d = new Done();
		money.send(d);
		waitFor(() -> d.ok != null);
		assertTrue(d.ok);
		assertEquals("300.00", money.getDetail().getString(MoneyInfo.AVAILABLE_DEPOSIT_KEY, ""));
		// parseInto returns null for an answer whose result is 0.
		assertEquals(null, MoneyInfo.parseInto(null, "{\"result\":0,\"msg\":\"x\"}"));
	}

	/**
	 * Keeps the sign answer and the info answer apart, since one instance serves both requests.
	 */
	static class Sign implements SignInManager.SignInCallback {
		Boolean sign, info;

		public void onSignResult(boolean isOk) {
			sign = isOk;
		}

		public boolean isActive() {
			return true;
		}

		public void onSignInfoResult(boolean isOk) {
			info = isOk;
		}
	}

	@Test
	public void signInOncePerDay() throws Exception {
		login("13800000001", "123456");
		SignInManager signIn = SignInManager.getInstance();
		final Sign s = new Sign();
		signIn.requestSignInfo(s);
		waitFor(() -> s.info != null);
		assertFalse(signIn.isSignedToday());
		// The number of days needed before a claim comes from the server's sign info.
		assertEquals(7, signIn.getClaimNeedDays());
		signIn.requestSign(s);
		waitFor(() -> s.sign != null);
		assertTrue(s.sign);
		assertTrue(signIn.isSignedToday());
		assertEquals(1, signIn.getPersistDays());
		final Sign again = new Sign();
		// A second sign on the same day is refused, and the persist count stays at one.
		signIn.requestSign(again);
		waitFor(() -> again.sign != null);
		assertFalse(again.sign);
	}

	@Test
	public void tradeLimitsFollowTheVipStateAndReloadOnlyWhenDirty() throws Exception {
		login("13800000001", "123456");
		final GameLimitChecker limits = GameLimitChecker.getInstance();
		// Clears the singleton so the first load really goes to the server.
		limits.clear();
		final int[] loaded = new int[1];
		GameLimitChecker.LimitCallback cb = new GameLimitChecker.LimitCallback() {
			public boolean shouldLoad() {
				return true;
			}

			public void onLoaded() {
				loaded[0]++;
			}
		};
		limits.load(cb);
		waitFor(() -> loaded[0] == 1);
		// A finished load clears the dirty flag, and the price limit follows the user's VIP state.
		assertFalse(limits.isDirty());
		assertEquals("20000", limits.findItem("wow", "gold").maxPrice);
		// Setting mallvip to "0" lowers the limit from 20000 to 5000 without another load, so
		// findItem reads the VIP state at lookup time.
		manager().getUserInfo().parseMallInfo(new JSONObject().put("mallvip", "0"));
		assertEquals("5000", limits.findItem("wow", "gold").maxPrice);
		// While the limits are not dirty, load calls onLoaded at once; the count is 2 with no
		// wait.
		limits.load(cb);
		assertEquals(2, loaded[0]);
		// A trade data change marks the limits dirty, so the next load will fetch again.
		RoleManager.notifyUserDataChanged(RoleManager.TYPE_TRADE);
		assertTrue(limits.isDirty());
	}
}
