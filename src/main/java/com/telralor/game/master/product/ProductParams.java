/*
 * Fetches a product's attributes by dbno and appends each name/value pair to the caller's list,
 * then reports whether the request succeeded.
 */
package com.telralor.game.master.product;

import com.telralor.game.chongnengbase.JsonFields;
import com.telralor.game.chongnengbase.ext_basic.NamePairsList;
import com.telralor.game.net.ApiRequest;

import org.json.JSONArray;
import org.json.JSONObject;

/** The game attributes of a product (/product/get_product_attrs), as name/value pairs. */
public class ProductParams {
	public abstract static class Listener {
		public boolean isActive() {
			return true;
		}

		public abstract void onLoaded(boolean ok);
	}

	public static void load(String dbno, final NamePairsList out, final Listener listener) {
		ApiRequest request = new ApiRequest(ApiRequest.baseUrl + "/product/get_product_attrs", 0);
		request.addParam("dbno", dbno);
		request.send(new ApiRequest.ApiCallback() {
			@Override
			public boolean isActive() {
				// The request's liveness follows the listener's isActive.
				return listener.isActive();
			}

			@Override
			public void onResult(Object tag, String url, JSONObject json, boolean ok) {
				// A failed request skips the loop but still calls onLoaded(false); out is appended
				// to and never cleared, so entries already in it are kept.
				JSONArray attrs = ok ? json.optJSONArray("attrs") : null;
				for (int i = 0; attrs != null && i < attrs.length(); i++) {
					JSONObject a = attrs.optJSONObject(i);
					out.add(JsonFields.getString(a, "name"), JsonFields.getString(a, "value"));
				}
				listener.onLoaded(ok);
			}
		});
	}
}
