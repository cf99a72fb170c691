package com.telralor.game.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;

import com.telralor.game.CommonFragmentActivity;
import com.telralor.game.buyer.PayConfig;
import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.ui.money.PayForHomeOrderFragment;

/** Opens a link in the system browser (the app has no web view of its own). */
public class BrowserOpener {

	/**
	 * The cashier's answer comes back to startPay's caller under this request code.
	 */
	public static final int REQUEST_PAY = 260;

	/** Opens the cashier for the payment; the answer comes to request 260. */
	public static void startPay(Activity activity, Fragment fragment, PayConfig config, boolean showProgress) {
		// The config travels as an extra on an otherwise empty intent, which startForResult
		// receives.
		Intent extras = new Intent().putExtra(PayForHomeOrderFragment.EXTRA_PAY_CONFIG, config);
		CommonFragmentActivity.startForResult(activity, fragment, REQUEST_PAY, PayForHomeOrderFragment.class.getName(), extras);
	}

	public static void open(Activity activity, Fragment fragment, String url) {
		open(activity, fragment, url, "");
	}

	public static void open(Activity activity, Fragment fragment, String url, String title) {
		// Nothing opens without an activity or a non-empty url.
		if (activity == null || url == null || url.length() == 0) {
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			ToastUtil.show(activity, "没有可以打开链接的应用");
		}
	}
}
