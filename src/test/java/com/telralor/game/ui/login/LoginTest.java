/*
 * Exercises LoginActivity's modes against the server state. The prompt opens the activity for a
 * result. The tests then cover a refused and an accepted password, quick login with the saved
 * account, registration with a sent code, and a password change. Each test types into fields by id
 * and taps the one submit button. It then reads toasts, whether the activity is finishing, its
 * result code, and the user manager.
 */
package com.telralor.game.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.telralor.game.GameApp;
import com.telralor.game.ServerTestBase;
import com.telralor.game.dd.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends ServerTestBase {

	private LoginActivity open() {
		return Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	/**
	 * Setting the text directly stands in for typing, so the activity reads the value from the
	 * field as usual.
	 */
	private void type(LoginActivity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	@Test
	public void promptButtonOpensLoginForItsResult() {
		LoginPromptFragment prompt = host(new LoginPromptFragment());
		prompt.getView().findViewById(R.id.login_prompt).performClick();
		ShadowActivity.IntentForResult next = shadowOf(prompt.getActivity()).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), next.intent.getComponent().getClassName());
		// The request code is masked to its low 16 bits because the start came from a support
		// fragment, which packs its index into the higher bits.
		assertEquals(LoginActivity.REQUEST_LOGIN, next.requestCode & 0xffff);
	}

	@Test
	public void wrongPasswordIsRefusedAndTheRightOneLogsInAndIsRemembered() throws Exception {
		final LoginActivity a = open();
		type(a, R.id.login_account, "13900000002");
		type(a, R.id.login_password, "wrong1");
		a.findViewById(R.id.login_submit).performClick();
		// A wrong password only shows the server's error toast, and the activity stays open.
		waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(a.isFinishing());

		type(a, R.id.login_password, "abcdef");
		a.findViewById(R.id.login_submit).performClick();
		waitFor(a::isFinishing);
		// Success finishes the activity with RESULT_LOGGED_IN and puts the account's user into the
		// user manager.
		assertEquals(LoginActivity.RESULT_LOGGED_IN, shadowOf(a).getResultCode());
		assertTrue(GameApp.getUserManager(null).isLoggedIn());
		assertEquals("u1002", GameApp.getUserManager(null).getUserInfo().getUuid());

		// the saved account logs in again with one tap
		GameApp.getUserManager(null).getUserInfo().loggedIn = false;
		// Clearing loggedIn by hand, without logging out, keeps the saved account. A new
		// LoginActivity then lists it as the first child of login_saved, and one tap logs in
		// without a password.
		final LoginActivity again = open();
		assertEquals("快速登录：小李", ((android.widget.TextView) ((android.view.ViewGroup) again.findViewById(R.id.login_saved)).getChildAt(0)).getText().toString());
		((android.view.ViewGroup) again.findViewById(R.id.login_saved)).getChildAt(0).performClick();
		waitFor(again::isFinishing);
		assertTrue(GameApp.getUserManager(null).isLoggedIn());
	}

	@Test
	public void registerSendsTheCodeThenCreatesTheAccount() throws Exception {
		LoginActivity a = open();
		// In register mode, submitting without a code is refused before any request is made.
		a.findViewById(R.id.login_to_register).performClick();
		type(a, R.id.login_account, "13700000009");
		type(a, R.id.login_password, "secret9");
		a.findViewById(R.id.login_submit).performClick();
		assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
		a.findViewById(R.id.login_get_code).performClick();
		waitFor(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
		// sentCode returns the code the server recorded for this phone number with kind "1".
		type(a, R.id.login_code, server.sentCode("13700000009", "1"));
		a.findViewById(R.id.login_submit).performClick();
		waitFor(() -> "注册成功".equals(ShadowToast.getTextOfLatestToast()));
		// After registering, the button switches back to login mode with the fields still filled,
		// so one more tap logs in.
		assertEquals("登录", ((android.widget.TextView) a.findViewById(R.id.login_submit)).getText().toString());
		a.findViewById(R.id.login_submit).performClick();
		waitFor(a::isFinishing);
		assertTrue(GameApp.getUserManager(null).isLoggedIn());
	}

	@Test
	public void passwordChangeNeedsTheOldPassword() throws Exception {
		LoginActivity a = open();
		// In modify mode the old password is also required, and submit is refused until it is
		// filled.
		a.findViewById(R.id.login_to_modify).performClick();
		type(a, R.id.login_account, "13900000002");
		type(a, R.id.login_password, "newpass1");
		a.findViewById(R.id.login_submit).performClick();
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		type(a, R.id.login_old_password, "abcdef");
		a.findViewById(R.id.login_submit).performClick();
		waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
		// idleMainLooper runs the work posted after the change succeeds; logging in with the new
		// password then shows that the server stored it.
		ShadowLooper.idleMainLooper();
		login("13900000002", "newpass1");
		assertTrue(GameApp.getUserManager(null).isLoggedIn());
	}
}
