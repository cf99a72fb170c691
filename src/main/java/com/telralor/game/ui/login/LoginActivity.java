/*
 * One screen switches among four modes (login, register, find password, modify password) by
 * showing and hiding rows and renaming the title and the submit button. Submitting checks the
 * fields first. It then either posts a login request or passes a RegisterParams to
 * RegisterService, which answers through the RegisterCallback methods. A successful login fills
 * the session's UserInfo and saves the account id and encoded password to the local store for
 * quick login. It then finishes with RESULT_LOGGED_IN.
 */
package com.telralor.game.ui.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;
import com.telralor.game.GameApp;
import com.telralor.game.account.AccountInfo;
import com.telralor.game.account.RegisterService;
import com.telralor.game.account2.RoleManager;
import com.telralor.game.account2.UserInfo;
import com.telralor.game.chongnengbase.HashUtil;
import com.telralor.game.chongnengbase.JsonFields;
import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.chongnengbase.ext_basic.NamePairsList;
import com.telralor.game.data.security.CryptoUtil;
import com.telralor.game.dd.R;
import com.telralor.game.net.ApiRequest;
import com.telralor.game.roots.TitlebarActivityRoot;
import com.telralor.game.ui.main.ActionBarHelper;

import org.json.JSONObject;

import java.sql.SQLException;
import java.util.List;

/**
 * Login, with registration, password recovery and password change (RegisterService) and the
 * accounts saved on this device (AccountInfo). Started for request 257; answers 1 when logged in.
 */
public class LoginActivity extends TitlebarActivityRoot implements RegisterService.RegisterCallback {
	public static final int REQUEST_LOGIN = 257;
	public static final int RESULT_LOGGED_IN = 1;

	/**
	 * The mode values also serve as indexes into TITLES and into the switch button ids in
	 * initContent, so their order must match.
	 */
	static final int MODE_LOGIN = 0;
	static final int MODE_REGISTER = 1;
	static final int MODE_FIND = 2;
	static final int MODE_MODIFY = 3;
	private static final String[] TITLES = {"登录", "注册", "找回密码", "修改密码"};

	private RegisterService registerService;
	private int mode = MODE_LOGIN;
	private EditText account;
	private EditText password;
	private EditText oldPassword;
	private EditText code;

	/**
	 * With a fragment, the result goes to that fragment's onActivityResult; otherwise it goes to
	 * the activity's. In both cases the request code is REQUEST_LOGIN.
	 */
	public static void start(Activity activity, Fragment fragment) {
		Intent intent = new Intent(activity, LoginActivity.class);
		if (fragment != null) {
			fragment.startActivityForResult(intent, REQUEST_LOGIN);
		} else {
			activity.startActivityForResult(intent, REQUEST_LOGIN);
		}
	}

	@Override
	protected void initContent(Bundle savedInstanceState) {
		View.inflate(this, R.layout.activity_login, (ViewGroup) findViewById(R.id.content));
		registerService = new RegisterService(this);
		account = (EditText) findViewById(R.id.login_account);
		password = (EditText) findViewById(R.id.login_password);
		oldPassword = (EditText) findViewById(R.id.login_old_password);
		code = (EditText) findViewById(R.id.login_code);
		int[] switches = {R.id.login_to_login, R.id.login_to_register, R.id.login_to_find, R.id.login_to_modify};
		// Button i switches to mode i. Copying i into the final m lets each listener keep its own
		// value.
		for (int i = 0; i < switches.length; i++) {
			final int m = i;
			findViewById(switches[i]).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setMode(m);
				}
			});
		}
		findViewById(R.id.login_get_code).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendCode();
			}
		});
		findViewById(R.id.login_submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
		ActionBarHelper bar = new ActionBarHelper(this);
		bar.setLeftButton(R.drawable.common_title_back_normal, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// This must come after the views are looked up, because setMode uses oldPassword and
		// password.
		setMode(MODE_LOGIN);
		showSavedAccounts();
	}

	void setMode(int mode) {
		this.mode = mode;
		// Each new ActionBarHelper looks up the title bar views again, so nothing is kept between
		// calls.
		new ActionBarHelper(this).setTitle(TITLES[mode]);
		((TextView) findViewById(R.id.login_submit)).setText(TITLES[mode]);
		// The code row shows only for register and find, the old-password field only for modify,
		// and the saved-account list only for login.
		findViewById(R.id.login_code_row).setVisibility(mode == MODE_REGISTER || mode == MODE_FIND ? View.VISIBLE : View.GONE);
		oldPassword.setVisibility(mode == MODE_MODIFY ? View.VISIBLE : View.GONE);
		password.setHint(mode == MODE_LOGIN ? "密码" : "新密码");
		findViewById(R.id.login_saved).setVisibility(mode == MODE_LOGIN ? View.VISIBLE : View.GONE);
	}

	private Dao<AccountInfo, String> savedAccounts() throws SQLException {
		return GameApp.getAccountStore().getDao(AccountInfo.class);
	}

	/** One button per account saved on this device; a tap logs in with its stored password. */
	private void showSavedAccounts() {
		LinearLayout list = (LinearLayout) findViewById(R.id.login_saved);
		// Cleared first, so that calling this again does not duplicate the buttons.
		list.removeAllViews();
		try {
			List<AccountInfo> accounts = savedAccounts().queryForAll();
			for (final AccountInfo info : accounts) {
				TextView item = (TextView) View.inflate(this, R.layout.login_saved_item, null);
				item.setText("快速登录：" + info.getNickname());
				item.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Quick login sends an empty userid, together with the stored account id
						// and the already-encoded password.
						login("", info.getAccountId(), info.getPassword());
					}
				});
				list.addView(item);
			}
		} catch (SQLException e) {
			// A store error leaves the list empty, but typed logins still work.
			logger.error("saved accounts", e);
		}
	}

	private String text(EditText edit) {
		return edit.getText().toString().trim();
	}

	private void sendCode() {
		String phone = text(account);
		if (phone.length() == 0) {
			ToastUtil.show(this, "请输入手机号");
		} else if (mode == MODE_REGISTER) {
			registerService.sendRegisterVcode(phone, this);
		} else {
			registerService.sendFindPasswordVcode(phone, this);
		}
	}

	private void submit() {
		String phone = text(account);
		if (phone.length() == 0) {
			ToastUtil.show(this, "请输入手机号");
			return;
		}
		// Modify mode needs both the old and the new password.
		if (text(password).length() == 0 || (mode == MODE_MODIFY && text(oldPassword).length() == 0)) {
			ToastUtil.show(this, "请输入密码");
			return;
		}
		if ((mode == MODE_REGISTER || mode == MODE_FIND) && text(code).length() == 0) {
			ToastUtil.show(this, "请输入验证码");
			return;
		}
		if (mode == MODE_LOGIN) {
			// A typed login sends the phone, its hash as accid and the encoded password.
			// onLoggedIn saves these same two values.
			login(phone, HashUtil.hash(phone), CryptoUtil.encode(text(password)));
			return;
		}
		RegisterService.RegisterParams params = new RegisterService.RegisterParams();
		params.userId = phone;
		// Every field is filled whatever the mode, so hidden fields pass their text, which is
		// often empty.
		params.newPassword = text(password);
		params.oldPassword = text(oldPassword);
		params.vcode = text(code);
		if (mode == MODE_REGISTER) {
			registerService.register(params, this);
		} else if (mode == MODE_FIND) {
			registerService.findPassword(params, this);
		} else {
			registerService.modifyPassword(params, this);
		}
	}

	private void login(String phone, final String accid, final String encPassword) {
		ApiRequest request = new ApiRequest(ApiRequest.baseUrl + "/user/login", 1);
		NamePairsList pairs = new NamePairsList();
		pairs.add("userid", phone);
		pairs.add("accid", accid);
		pairs.add("password", encPassword);
		request.post(pairs, new ApiRequest.ApiCallback() {
			@Override
			public boolean isActive() {
				// Reports the caller as inactive once the activity is finishing.
				return !isFinishing();
			}

			@Override
			public void onResult(Object tag, String url, JSONObject json, boolean ok) {
				if (ok) {
					onLoggedIn(json, accid, encPassword);
				} else {
					ToastUtil.show(LoginActivity.this, ApiRequest.getErrorMessage(json, url, "登录失败"));
				}
			}
		});
	}

	/** Makes the user of a login answer the session's user. */
	public static void startSession(JSONObject json) {
		// Changes the UserInfo held by the user manager in place. The account name copies the user
		// id, verify_state is read with -1 as the default, the user is marked logged in, and
		// listeners are then told the personal data changed.
		UserInfo user = GameApp.getUserManager(null).getUserInfo();
		user.id = JsonFields.getString(json, "userid");
		user.accountName = user.id;
		user.uuid = JsonFields.getString(json, "uuid");
		user.nickname = JsonFields.getString(json, "nickname");
		user.verifyState = JsonFields.getInt(json, "verify_state", -1);
		user.parseMallInfo(json);
		user.loggedIn = true;
		RoleManager.notifyUserDataChanged(RoleManager.TYPE_PERSONAL);
	}

	private void onLoggedIn(JSONObject json, String accid, String encPassword) {
		startSession(json);
		// The session is filled first, so the nickname saved with the account comes from this
		// answer.
		UserInfo user = GameApp.getUserManager(this).getUserInfo();
		AccountInfo saved = new AccountInfo();
		saved.setAccountId(accid);
		saved.setPassword(encPassword);
		saved.setNickname(user.nickname);
		try {
			// createOrUpdate replaces a saved row with the same id rather than adding a second
			// one. A failed save is only logged, and the login still completes.
			savedAccounts().createOrUpdate(saved);
		} catch (SQLException e) {
			logger.error("save account", e);
		}
		ToastUtil.show(this, "登录成功");
		// The caller that started this screen with REQUEST_LOGIN sees RESULT_LOGGED_IN. Leaving
		// with the left button finishes with no result set, which is RESULT_CANCELED.
		setResult(RESULT_LOGGED_IN);
		finish();
	}

	/**
	 * Every result is shown as a toast. Only a successful register, find or modify returns to
	 * login mode; a sent code keeps the current mode.
	 */
	private void done(boolean success, String message, boolean backToLogin) {
		ToastUtil.show(this, message);
		if (success && backToLogin) {
			setMode(MODE_LOGIN);
		}
	}

	@Override
	public void onRegisterResult(boolean success, String message) {
		done(success, message, true);
	}

	@Override
	public void onFindPasswordResult(boolean success, String message) {
		done(success, message, true);
	}

	@Override
	public void onModifyPasswordResult(boolean success, String message) {
		done(success, message, true);
	}

	@Override
	public void onVcodeResult(boolean success, String message) {
		// A successfully sent code shows its own message in place of the service's.
		done(success, success ? "验证码已发送" : message, false);
	}
}
