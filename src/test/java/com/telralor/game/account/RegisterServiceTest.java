/*
 * Tests registration, password reset and password change against the test server that
 * ServerTestBase provides. Each service call reports through one Result, which records which
 * callback fired. The run helper starts the call and waits until a callback has set kind, so each
 * step's answer is checked before the next step starts. Logging in afterwards confirms that a new
 * account or a reset password was actually stored on the server.
 */
package com.telralor.game.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.j256.ormlite.dao.Dao;
import com.telralor.game.GameApp;
import com.telralor.game.ServerTestBase;
import com.telralor.game.chongnengbase.HashUtil;
import com.telralor.game.data.security.CryptoUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class RegisterServiceTest extends ServerTestBase {

	/**
	 * Captures the last answer from any of the four callbacks; kind stays null until one fires,
	 * and run waits on that. Each call needs a fresh Result, because a used one already has kind
	 * set and run would return before the new answer arrives.
	 */
	static class Result implements RegisterService.RegisterCallback {
		String kind;
		boolean success;
		String message;

		private void set(String kind, boolean success, String message) {
			this.kind = kind;
			this.success = success;
			this.message = message;
		}

		public void onRegisterResult(boolean success, String message) {
			set("register", success, message);
		}

		public void onFindPasswordResult(boolean success, String message) {
			set("find", success, message);
		}

		public void onModifyPasswordResult(boolean success, String message) {
			set("modify", success, message);
		}

		public void onVcodeResult(boolean success, String message) {
			set("vcode", success, message);
		}
	}

	private final RegisterService service = new RegisterService(RuntimeEnvironment.getApplication());

	/**
	 * The action may answer on another thread, so waitFor holds the test until r.kind is set; the
	 * same r is returned so the caller can chain the check.
	 */
	private Result run(Runnable action, final Result r) throws Exception {
		action.run();
		waitFor(() -> r.kind != null);
		return r;
	}

	/**
	 * Builds the parameters the four service calls read; callers leave the fields a call ignores
	 * empty.
	 */
	private RegisterService.RegisterParams params(String phone, String vcode, String oldPw, String newPw) {
		RegisterService.RegisterParams p = new RegisterService.RegisterParams();
		p.userId = phone;
		p.vcode = vcode;
		p.oldPassword = oldPw;
		p.newPassword = newPw;
		return p;
	}

	@Test
	public void registerWithTheSmsCodeGivesTheCoupons() throws Exception {
		final Result code = new Result();
		run(() -> service.sendRegisterVcode("13700000003", code), code);
		assertTrue(code.success);
		final Result reg = new Result();
		// The code is read back from the test server rather than made up, so registration passes
		// the server's code check.
		run(() -> service.register(params("13700000003", server.sentCode("13700000003", "1"), "", "pass99"), reg), reg);
		assertEquals("注册成功", reg.message);
		// A successful registration also fills the service's coupon list, here with two coupons
		// whose first carries its use condition.
		assertEquals(2, service.getCoupons().size());
		assertEquals("满100元可用", service.getCoupons().get(0).useCondition);
		// the new account can log in
		login("13700000003", "pass99");
		assertTrue(GameApp.getUserManager(null).isLoggedIn());
	}

	@Test
	public void wrongCodeAndTakenPhoneAreRefusedWithTheServerMessage() throws Exception {
		final Result taken = new Result();
		run(() -> service.sendRegisterVcode("13800000001", taken), taken);
		assertEquals("该手机号已注册", taken.message);
		final Result code = new Result();
		run(() -> service.sendFindPasswordVcode("13800000001", code), code);
		final Result find = new Result();
		// A made-up code is refused through onFindPasswordResult, so kind is "find" and the
		// message is the server's own.
		run(() -> service.findPassword(params("13800000001", "000000x", "", "newpass"), find), find);
		assertEquals("find", find.kind);
		assertEquals("验证码错误", find.message);
		final Result ok = new Result();
		run(() -> service.findPassword(params("13800000001", server.sentCode("13800000001", "2"), "", "newpass"), ok), ok);
		assertEquals("设置成功", ok.message);
		login("13800000001", "newpass");
		assertTrue(GameApp.getUserManager(null).isLoggedIn());
	}

	@Test
	public void passwordChangeUpdatesTheSavedAccount() throws Exception {
		// The stored row is keyed by HashUtil.hash of the phone, with its password passed through
		// CryptoUtil.encode; the last assertion reads it back the same way.
		String id = HashUtil.hash("13900000002");
		AccountInfo saved = new AccountInfo();
		saved.setAccountId(id);
		saved.setPassword(CryptoUtil.encode("abcdef"));
		Dao<AccountInfo, String> dao = GameApp.getAccountStore().getDao(AccountInfo.class);
		dao.createOrUpdate(saved);

		final Result wrong = new Result();
		// A wrong old password leaves the stored row unchanged and returns the server's refusal
		// message.
		run(() -> service.modifyPassword(params("13900000002", "", "bad", "zzz999"), wrong), wrong);
		assertEquals("原密码错误", wrong.message);
		final Result r = new Result();
		run(() -> service.modifyPassword(params("13900000002", "", "abcdef", "zzz999"), r), r);
		assertEquals("修改成功", r.message);
		AccountInfo row = dao.queryForId(id);
		// The row is decoded to prove that the new password was written in the same encoded form.
		assertEquals("zzz999", CryptoUtil.decode(row.getPassword()));
	}
}
