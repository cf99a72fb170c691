/*
 * Fetches the picture uris of a product or order from the server by key and hands them to a
 * callback. load makes a fresh PictureLoader, sends one request carrying the key, and passes the
 * loader, the ok flag and an error message to onLoaded.
 */
package com.telralor.game.core.picture;

import com.telralor.game.net.ApiRequest;

import org.json.JSONArray;
import org.json.JSONObject;

/** The pictures of a product or order, by their key. */
public class PictureLoader {
	public abstract static class Callback {
		public boolean isActive() {
			return true;
		}

		public abstract void onLoaded(PictureLoader pics, boolean ok, String msg);
	}

	private String[] uris = null;

	/** The uris, or null when there are none. */
	public String[] getUris() {
		return uris;
	}

	public static void load(String key, final Callback callback) {
		final PictureLoader pics = new PictureLoader();
		ApiRequest request = new ApiRequest(ApiRequest.baseUrl + "/product/get_product_pictures", 0);
		request.addParam("key", key);
		request.send(new ApiRequest.ApiCallback() {
			@Override
			public boolean isActive() {
				return callback.isActive();
			}

			@Override
			public void onResult(Object tag, String url, JSONObject json, boolean ok) {
				// A null answer, a missing "pictures" array or an empty one all leave uris null,
				// so callers see null rather than an empty array.
				JSONArray array = json == null ? null : json.optJSONArray("pictures");
				if (ok && array != null && array.length() > 0) {
					pics.uris = new String[array.length()];
					for (int i = 0; i < array.length(); i++) {
						pics.uris[i] = array.optString(i);
					}
				}
				callback.onLoaded(pics, ok, ApiRequest.getErrorMessage(json, url, ""));
			}
		});
	}
}
