/*
 * Records in SharedPreferences which notices were sent on this device. The key joins kind and
 * order number with a colon, so kind 2 for order A1 gives "2:A1". notifySeller posts the notice
 * and sets that key only on success; isNotified reads the key, and notifySeller does not read it
 * itself.
 */
package com.telralor.game.ui.user.player;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.net.ApiRequest;
import com.telralor.game.roots.FragmentRoot;

import org.json.JSONObject;

/** The SMS that asks the seller to deliver; each order's notice is sent once. */
public class SmsNotifyHelper {
	public interface MessageListener {
		void onResult(boolean ok);
	}

	private static final String PREFS = "sms_notify";

	public static boolean isNotified(Activity activity, int kind, String orderNo) {
		return activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(kind + ":" + orderNo, false);
	}

	public static void notifySeller(final FragmentRoot fragment, View anchor, final int kind, final String orderNo, final MessageListener listener) {
		ApiRequest request = new ApiRequest(ApiRequest.baseUrl + "/order/notify_seller_deliver", 1);
		request.addParam("orderno", orderNo);
		request.addParam("type", String.valueOf(kind));
		request.send(new ApiRequest.ApiCallback() {
			@Override
			public boolean isActive() {
				return fragment.isActive();
			}

			@Override
			public void onResult(Object tag, String url, JSONObject json, boolean ok) {
				if (ok) {
					// commit writes at once, so isNotified sees the flag right after.
					fragment.getActivity().getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
							.putBoolean(kind + ":" + orderNo, true).commit();
				}
				ToastUtil.show(fragment.getActivity(), ok ? "已短信通知卖家发货" : ApiRequest.getErrorMessage(json, url, "通知失败"));
				// listener must not be null; it hears both outcomes after the toast.
				listener.onResult(ok);
			}
		});
	}
}
