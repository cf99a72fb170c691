package com.telralor.game.net;

import android.os.Handler;
import android.os.Looper;

import com.telralor.game.chongnengbase.FileUtil;
import com.telralor.game.chongnengbase.JsonFields;
import com.telralor.game.chongnengbase.ext_basic.NamePairsList;
import com.telralor.game.master.RequestCallback;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One request to the marketplace server: GET or POST of form params on a worker thread, the
 * answer handed back on the main thread to one callback, dropped when the callback's host is gone.
 * The server answers {"result":1,"msg":"…",…payload}; result 1 is success. Resource files are
 * plain JSON.
 */
public class ApiRequest {
	/** The setting "server.url" (a system property); by default the server on this machine. */
	public static String baseUrl = System.getProperty("server.url", "http://localhost:8080");
	/** The resource files beside the API. */
	public static String RES_BASE_URL = baseUrl + "/res";
	/** The version of the "jsondata" layout sent with orders. */
	public static final String API_VERSION = "1";

	/**
	 * Requests run in parallel on pooled threads, so answers can arrive in any order; each answer
	 * is posted back to the main looper.
	 */
	private static final ExecutorService WORKERS = Executors.newCachedThreadPool();

	static {
		if (CookieHandler.getDefault() == null) {
			// the session cookie of the login travels with every later request
			CookieHandler.setDefault(new CookieManager());
		}
	}

	/** Points the app at another server root. */
	public static void setServer(String root) {
		// Change the server through here rather than through baseUrl alone: RES_BASE_URL is
		// derived from it once at class load and would keep the old root.
		baseUrl = root;
		RES_BASE_URL = root + "/res";
	}

	private String url;
	private int method;
	protected int requestMode;
	private final NamePairsList params = new NamePairsList();
	private RequestCallback callback;

	public ApiRequest() {
	}

	/** method 1 is POST; 0 or less is GET. */
	public ApiRequest(String url, int method) {
		this.url = url;
		this.method = method;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setMethod(int method) {
		this.method = method;
	}

	public void addParam(String name, String value) {
		params.add(name, value);
	}

	public void setCallback(RequestCallback cb) {
		this.callback = cb;
	}

	public void send() {
		request(null);
	}

	public void send(RequestCallback cb) {
		this.callback = cb;
		request(null);
	}

	public void get(NamePairsList pairs, ApiCallback cb) {
		this.method = 0;
		send(pairs, cb);
	}

	public void post(NamePairsList pairs, ApiCallback cb) {
		this.method = 1;
		send(pairs, cb);
	}

	private void send(NamePairsList pairs, RequestCallback cb) {
		this.callback = cb;
		request(pairs);
	}

	/** Sends the params added so far plus the given ones. */
	public void request(NamePairsList namePairs) {
		if (namePairs != null) {
			// The given pairs are added to this request's own list, after any added with addParam.
			params.addAll(namePairs);
		}
		final String body = encode(params);
		// A copy of the params is taken on the calling thread, so the worker encodes the POST body
		// from a snapshot that later addParam calls cannot change.
		final NamePairsList sent = new NamePairsList();
		sent.addAll(params);
		final boolean post = method > 0;
		final String target = url;
		WORKERS.execute(new Runnable() {
			@Override
			public void run() {
				String answer = null;
				boolean ok = false;
				try {
					// GET puts the params in the URL and joins them with "&" when the URL already
					// has a query: "x?a=1" with body "b=2" becomes "x?a=1&b=2".
					String full = post || body.isEmpty() ? target
							: target + (target.contains("?") ? "&" : "?") + body;
					HttpURLConnection conn = (HttpURLConnection) new URL(full).openConnection();
					// 10 s to connect and 20 s to read; a timeout lands in the catch below as a
					// connection failure.
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(20000);
					if (post) {
						conn.setRequestMethod("POST");
						conn.setDoOutput(true);
						conn.setRequestProperty("Content-Type", contentType());
						OutputStream out = conn.getOutputStream();
						out.write(encodeBody(sent));
						out.close();
					}
					int code = conn.getResponseCode();
					// For status 400 and up the error stream is read, so a server "msg" can still
					// reach the callback; ok stays false for anything but 200.
					InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
					answer = in == null ? "" : readAll(in);
					ok = code == 200;
				} catch (Exception e) {
					// A null answer marks a failure to connect or read; onResponse then gets
					// connectFailed true and an empty body.
					answer = null;
				}
				final String result = answer;
				final boolean success = ok;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						onResponse(success, result == null, result == null ? "" : result);
					}
				});
			}
		});
	}

	/** On the main thread: hands the answer to the callback while its host is there. */
	protected void onResponse(boolean isSuccess, boolean connectFailed, String body) {
		RequestCallback cb = callback;
		// Answers for a callback whose host is gone are dropped without any call.
		if (cb == null || !cb.isActive()) {
			return;
		}
		if (cb instanceof ApiCallback) {
			// An empty or non-JSON body gives json null, which always reports failure to an
			// ApiCallback.
			JSONObject json = JsonFields.parseOrNull(body);
			// a resource file (no "result" field) is good when it arrives whole
			boolean ok = json != null && (json.has("result") ? isSuccess(json) : true);
			((ApiCallback) cb).onResult(this, url, json, isSuccess && ok);
		} else {
			// Plain callbacks get the raw text and only the HTTP outcome, not the result field.
			cb.onResult(this, body, isSuccess);
		}
	}

	public static boolean isSuccess(JSONObject json) {
		// A missing or non-numeric "result" reads as 0 and so counts as failure.
		return json != null && json.optInt("result", 0) == 1;
	}

	/** Like isSuccess(json); with no json, the text of the answer is read. */
	public static boolean isSuccess(JSONObject json, String body) {
		return isSuccess(json != null ? json : JsonFields.parseOrNull(body));
	}

	public static String getErrorMessage(JSONObject json, String url, String def) {
		// A null json or an empty "msg" yields def.
		String msg = json == null ? "" : json.optString("msg", "");
		return msg.length() == 0 ? def : msg;
	}

	/** The type of a POST body. */
	protected String contentType() {
		return "application/x-www-form-urlencoded; charset=UTF-8";
	}

	/** The POST body of the params; runs on the worker thread. */
	protected byte[] encodeBody(NamePairsList params) throws java.io.IOException {
		// A subclass that changes contentType should override this to match; it receives the
		// snapshot of the params.
		return encode(params).getBytes("UTF-8");
	}

	private static String encode(NamePairsList pairs) {
		StringBuilder sb = new StringBuilder();
		try {
			for (NameValuePair p : pairs) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				// Names and values are percent-encoded as UTF-8 with spaces as "+", e.g.
				// ("keyword", "a b") gives "keyword=a+b"; a null value is sent empty.
				sb.append(URLEncoder.encode(p.getName(), "UTF-8")).append('=')
						.append(URLEncoder.encode(p.getValue() == null ? "" : p.getValue(), "UTF-8"));
			}
		} catch (java.io.UnsupportedEncodingException e) {
			// Every Java platform supports UTF-8, so this is not expected to be reached.
			throw new IllegalStateException(e);
		}
		return sb.toString();
	}

	private static String readAll(InputStream in) throws java.io.IOException {
		return new String(FileUtil.readAll(in), "UTF-8");
	}

	/**
	 * Receives the parsed answer: ok is true when the request went through and "result" is 1.
	 */
	public static abstract class ApiCallback extends RequestCallback {
		public ApiCallback() {
		}

		public ApiCallback(boolean flag) {
		}

		/**
		 * Both onResult forms do nothing by default; a subclass overrides the one it needs, and
		 * onResponse calls only this form for an ApiCallback.
		 */
		public void onResult(Object tag, String url, JSONObject json, boolean ok) {
		}

		@Override
		public void onResult(Object tag, String body, boolean ok) {
		}
	}
}
