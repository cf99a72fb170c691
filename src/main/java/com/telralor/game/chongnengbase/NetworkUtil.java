/*
 * Sorts the device's active network into none, Wi-Fi or mobile, using ConnectivityManager.
 */
package com.telralor.game.chongnengbase;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** Which network the device is on. */
public class NetworkUtil {
	public enum NetType {
		NET_TYPE_NO, NET_TYPE_WIFI, NET_TYPE_MOBILE
	}

	public static NetType getNetworkType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		// A missing service, no active network, or a network that is not yet connected all count
		// as none.
		if (info == null || !info.isConnected()) {
			return NetType.NET_TYPE_NO;
		}
		// Every connected type other than Wi-Fi, such as Ethernet, is reported as mobile.
		return info.getType() == ConnectivityManager.TYPE_WIFI ? NetType.NET_TYPE_WIFI : NetType.NET_TYPE_MOBILE;
	}
}
