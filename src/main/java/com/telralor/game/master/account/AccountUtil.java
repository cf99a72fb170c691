package com.telralor.game.master.account;

import android.content.Context;

import com.telralor.game.GameApp;
import com.telralor.game.account2.RoleManager;

/** The account of this device's user. */
public class AccountUtil {
	/** The user's id, or null when no one is logged in. */
	public static String getUserId(Context context) {
		RoleManager users = GameApp.getUserManager(context);
		// Returns null, not an empty string, when no one is logged in.
		return users.isLoggedIn() ? users.getUserInfo().id : null;
	}
}
