/*
 * Fills the cdkey_info text of the layout: an unpaid order gets a pay-first notice and no request
 * is made, while any other order posts its number to /order/get_cdkeys and lists the keys from the
 * reply.
 */
package com.telralor.game.ui.user.player;

import android.widget.LinearLayout;

import com.telralor.game.data.order.OrderInfo;
import com.telralor.game.dd.R;
import com.telralor.game.net.ApiRequest;
import com.telralor.game.roots.FragmentRoot;

import org.json.JSONArray;
import org.json.JSONObject;

/** The keys of a paid CD-key order. */
public class CdKeyLoader {
	private final FragmentRoot fragment;
	private final LinearLayout layout;
	private final OrderInfo order;

	public CdKeyLoader(FragmentRoot fragment, LinearLayout layout, OrderInfo order) {
		this.fragment = fragment;
		this.layout = layout;
		this.order = order;
	}

	public void load() {
		if (order.state == OrderInfo.STATE_UNPAID) {
			OrderRoleBinder.showText(layout, R.id.cdkey_info, "支付后显示卡密");
			return;
		}
		ApiRequest request = new ApiRequest(ApiRequest.baseUrl + "/order/get_cdkeys", 1);
		request.addParam("orderno", order.orderNo);
		request.send(new ApiRequest.ApiCallback() {
			@Override
			public boolean isActive() {
				return fragment.isActive();
			}

			@Override
			public void onResult(Object tag, String url, JSONObject json, boolean ok) {
				StringBuilder text = new StringBuilder("卡密:");
				JSONArray keys = json == null ? null : json.optJSONArray("keys");
				// ok is part of the loop test, so a failed reply adds no keys; an ok reply without
				// a keys array shows only the heading.
				for (int i = 0; ok && keys != null && i < keys.length(); i++) {
					text.append('\n').append(keys.optString(i));
				}
				// On failure the error text has an empty default, and showText hides the view when
				// the text ends up empty.
				OrderRoleBinder.showText(layout, R.id.cdkey_info, ok ? text.toString() : ApiRequest.getErrorMessage(json, url, ""));
			}
		});
	}
}
