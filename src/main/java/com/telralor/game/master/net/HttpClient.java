/*
 * Every public entry point funnels into send, which builds an ApiRequest, wraps the caller's
 * callback and posts the params. The wrapper dismisses the loading overlay before forwarding, so
 * showing and dismissing stay paired. StringCallback users get the body as it came; ResultCallback
 * users get it turned into a code and a message by deliver.
 */
package com.telralor.game.master.net;

import android.app.Activity;
import android.content.Context;

import com.telralor.game.chongnengbase.JsonFields;
import com.telralor.game.chongnengbase.LoadingDialog;
import com.telralor.game.chongnengbase.ext_basic.NamePairsList;
import com.telralor.game.master.RequestCallback;
import com.telralor.game.net.ApiRequest;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

import java.util.List;

/**
 * Posts form params for a screen: the raw answer to a StringCallback, or its result code and
 * message to a ResultCallback. With showProgress the screen's loading overlay shows meanwhile.
 * Answers are dropped once the screen's activity is finishing.
 */
public class HttpClient {
	public interface StringCallback {
		void onSuccess(String body);

		void onFailure(int code, String err);
	}

	public interface ResultCallback {
		void onResult(int resultCode, String message);
	}

	private final Context context;

	public HttpClient(Context context) {
		this.context = context;
	}

	public void request(String url, Object headers, List<? extends NameValuePair> params, boolean showProgress, final StringCallback cb) {
		send(url, params, showProgress, new RequestCallback() {
			@Override
			public void onResult(Object tag, String body, boolean ok) {
				if (ok) {
					cb.onSuccess(body);
				} else {
					// Every failure reports code -1, with the body passed as the error text.
					cb.onFailure(-1, body);
				}
			}
		});
	}

	public void post(String url, List<? extends NameValuePair> params, boolean showProgress, StringCallback cb) {
		request(url, null, params, showProgress, cb);
	}

	public void post(String url, List<? extends NameValuePair> params, boolean showProgress, final ResultCallback cb) {
		send(url, params, showProgress, new RequestCallback() {
			@Override
			public void onResult(Object tag, String body, boolean ok) {
				deliver(ok, body, cb);
			}
		});
	}

	/** The result code (-1 when the request failed) and the message of an answer. */
	public static void deliver(boolean ok, String body, ResultCallback cb) {
		// Example: ok with {"result":0,"msg":"ok"} gives (0, "ok"); ok with a body that
		// parseOrNull returns null for gives (-1, "数据错误"); not ok gives (-1, "网络错误"). A JSON
		// answer without "result" also yields -1, and one without "msg" an empty message.
		int code = -1;
		String msg = "网络错误";
		if (ok) {
			JSONObject json = JsonFields.parseOrNull(body);
			if (json == null) {
				msg = "数据错误";
			} else {
				code = json.optInt("result", -1);
				msg = json.optString("msg", "");
			}
		}
		cb.onResult(code, msg);
	}

	private void send(String url, List<? extends NameValuePair> params, final boolean showProgress, final RequestCallback cb) {
		// A non-Activity context gets no overlay, and isActive then stays true.
		final Activity activity = context instanceof Activity ? (Activity) context : null;
		if (showProgress && activity != null) {
			LoadingDialog.show(activity, LoadingDialog.LOADING_TEXT);
		}
		ApiRequest request = new ApiRequest(url, 1);
		request.setCallback(new RequestCallback() {
			@Override
			public boolean isActive() {
				return activity == null || !activity.isFinishing();
			}

			@Override
			public void onResult(Object tag, String body, boolean ok) {
				// Same condition as when showing, so the overlay is dismissed only if this request
				// showed it.
				if (showProgress && activity != null) {
					LoadingDialog.dismiss();
				}
				cb.onResult(tag, body, ok);
			}
		});
		NamePairsList list = new NamePairsList();
		// A null params list sends an empty form.
		if (params != null) {
			list.addAll(params);
		}
		request.request(list);
	}
}
