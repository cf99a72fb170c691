package com.telralor.game.master.account;

import android.content.Context;

import com.telralor.game.GameApp;

/** The account of this device's user. */
public class AccountUtil {
	/** The user's id ("" when no one is logged in). */
	public static String getUserId(Context context) {
		return GameApp.getUserManager(context).getUserInfo().id;
	}
}
