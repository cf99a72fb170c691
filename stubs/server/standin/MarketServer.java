package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * STAND-IN for the marketplace's server, which can't be had here. It runs in-process on 127.0.0.1
 * and a free port, keeps its state in memory, seeded from seed.json beside it, and answers each
 * endpoint the app calls from that state: {"result":1,"msg":"",…} on success, {"result":0,"msg":…}
 * on a refusal. "/mall/index.php/X" and "/X" are one endpoint, and paths ignore case. Files under
 * /res/ are the resource host.
 */
public class MarketServer {
	/** The app's AES key for the secret fields (passwords, phone, QQ…). */
	static final String APP_KEY = "telralor-game-dd-app-key";
	/** The salt of the SMS code request's sign. */
	static final String SIGN_SALT = "YOUR_SIGN_SALT";

	interface Endpoint {
		JSONObject handle(Call call) throws Exception;
	}

	/** One request: its params and the user of its session. */
	public class Call {
		public final Map<String, String> params;
		final String sid;
		final HttpExchange exchange;

		Call(Map<String, String> params, String sid, HttpExchange exchange) {
			this.params = params;
			this.sid = sid;
			this.exchange = exchange;
		}

		public String param(String name) {
			String v = params.get(name);
			return v == null ? "" : v;
		}

		/** The logged-in user, or null. */
		JSONObject user() {
			String userid = sid == null ? null : sessions.get(sid);
			return userid == null ? null : findUser(userid);
		}
	}

	/** A refusal: the answer {"result":code,"msg":message}. */
	static class Refusal extends Exception {
		final int code;

		Refusal(String msg) {
			this(0, msg);
		}

		Refusal(int code, String msg) {
			super(msg);
			this.code = code;
		}
	}

	private static MarketServer running;

	private HttpServer http;
	private final Map<String, Endpoint> endpoints = new HashMap<String, Endpoint>();
	final Map<String, String> sessions = new HashMap<String, String>();
	public JSONObject state;

	/** Starts the server once per process, or returns the running one. */
	public static synchronized MarketServer start() {
		if (running == null) {
			MarketServer s = new MarketServer();
			try {
				s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			} catch (java.io.IOException e) {
				throw new IllegalStateException(e);
			}
			s.reset();
			UserApi.register(s);
			ServiceApi.register(s);
			HomeApi.register(s);
			PayApi.register(s);
			OrderApi.register(s);
			ExceptionApi.register(s);
			ProductApi.register(s);
			BuyApi.register(s);
			CatalogueApi.register(s);
			JiedanApi.register(s);
			SaleApi.register(s);
			s.http.createContext("/", s::serve);
			s.http.start();
			running = s;
		}
		return running;
	}

	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	/** Back to the seeded state, with no one logged in. */
	public synchronized void reset() {
		try (InputStream in = MarketServer.class.getResourceAsStream("seed.json")) {
			state = new JSONObject(new String(readAll(in), StandardCharsets.UTF_8));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		sessions.clear();
	}

	void on(String path, Endpoint endpoint) {
		endpoints.put(path.toLowerCase(), endpoint);
	}

	private void serve(HttpExchange ex) throws java.io.IOException {
		String path = ex.getRequestURI().getPath();
		if (path.toLowerCase().startsWith("/mall/index.php/")) {
			path = path.substring("/mall/index.php".length());
		}
		byte[] body;
		int status = 200;
		String type = "application/json; charset=utf-8";
		try {
			if (path.startsWith("/res/")) {
				Object file = state.getJSONObject("res").opt(path.substring(4));
				if (file != null) {
					body = file.toString().getBytes(StandardCharsets.UTF_8);
				} else {
					try (InputStream image = MarketServer.class.getResourceAsStream("res" + path.substring(4))) {
						if (image != null) {
							body = readAll(image);
							type = "image/png";
						} else {
							status = 404;
							body = "not found".getBytes(StandardCharsets.UTF_8);
						}
					}
				}
			} else {
				body = answer(path, ex).toString().getBytes(StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			status = 500;
			type = "text/plain";
			body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	private synchronized JSONObject answer(String path, HttpExchange ex) throws Exception {
		Endpoint endpoint = endpoints.get(path.toLowerCase());
		if (endpoint == null) {
			return refusal(0, "未知接口 " + path);
		}
		Map<String, String> params = new HashMap<String, String>();
		parseForm(ex.getRequestURI().getRawQuery(), params);
		byte[] body = readAll(ex.getRequestBody());
		String contentType = ex.getRequestHeaders().getFirst("Content-Type");
		if (contentType != null && contentType.startsWith("multipart/form-data")) {
			parseMultipart(body, contentType.substring(contentType.indexOf("boundary=") + 9), params);
		} else {
			parseForm(new String(body, StandardCharsets.UTF_8), params);
		}
		String sid = null;
		String cookie = ex.getRequestHeaders().getFirst("Cookie");
		if (cookie != null) {
			for (String part : cookie.split(";")) {
				String[] kv = part.trim().split("=", 2);
				if (kv.length == 2 && kv[0].equals("sid")) {
					sid = kv[1];
				}
			}
		}
		try {
			JSONObject reply = endpoint.handle(new Call(params, sid, ex));
			if (!reply.has("result")) {
				reply.put("result", 1);
			}
			if (!reply.has("msg")) {
				reply.put("msg", "");
			}
			return reply;
		} catch (Refusal r) {
			return refusal(r.code, r.getMessage());
		}
	}

	private static JSONObject refusal(int code, String msg) throws JSONException {
		return new JSONObject().put("result", code).put("msg", msg);
	}

	/** Opens a session for the user; its cookie goes back with this answer. */
	void login(Call call, String userid) {
		String sid = UUID.randomUUID().toString();
		sessions.put(sid, userid);
		call.exchange.getResponseHeaders().add("Set-Cookie", "sid=" + sid + "; Path=/");
	}

	JSONObject findUser(String userid) {
		return find(state.optJSONArray("users"), "userid", userid);
	}

	JSONObject findOrder(String orderno) {
		return find(state.optJSONArray("orders"), "orderno", orderno);
	}

	/** The first row whose key holds value, or null. */
	static JSONObject find(JSONArray rows, String key, String value) {
		for (int i = 0; i < rows.length(); i++) {
			if (rows.optJSONObject(i).optString(key).equals(value)) {
				return rows.optJSONObject(i);
			}
		}
		return null;
	}

	/** One page of rows by the params "start" and "limit" (all rows without a limit). */
	JSONObject page(Call call, JSONArray rows) throws JSONException {
		int start = Math.max(0, parseInt(call.param("start"), 0));
		int limit = parseInt(call.param("limit"), rows.length());
		JSONArray items = new JSONArray();
		for (int i = start; i < rows.length() && i < start + limit; i++) {
			items.put(rows.get(i));
		}
		return new JSONObject().put("items", items).put("next_index", items.length());
	}

	static int parseInt(String text, int def) {
		try {
			return Integer.parseInt(text);
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/** The number in text, or -1 when it is none. */
	static double number(String text) {
		try {
			return Double.parseDouble(text);
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/** An amount with two decimals, as the app shows money. */
	static String money(double v) {
		return String.format(java.util.Locale.US, "%.2f", v);
	}

	/** A test's own call: the payment of the order is made. */
	public synchronized void markPaid(String orderno) throws JSONException {
		child(child(state, "payments"), orderno).put("paid", 1);
	}

	/** The object under key in parent, put there empty when missing. */
	static JSONObject child(JSONObject parent, String key) throws JSONException {
		JSONObject child = parent.optJSONObject(key);
		if (child == null) {
			child = new JSONObject();
			parent.put(key, child);
		}
		return child;
	}

	/** The array under key in parent, put there empty when missing. */
	static JSONArray childArray(JSONObject parent, String key) throws JSONException {
		JSONArray child = parent.optJSONArray(key);
		if (child == null) {
			child = new JSONArray();
			parent.put(key, child);
		}
		return child;
	}

	/** An order of the state, for the tests to read and set up. */
	public synchronized JSONObject order(String orderno) {
		return findOrder(orderno);
	}

	/** The order named by "orderno" that the session's user bought. */
	JSONObject buyerOrder(Call call) throws Exception {
		return partyOrder(call, "buyer_userid");
	}

	/** The order named by "orderno" whose user under one of the role keys is the session's user. */
	JSONObject partyOrder(Call call, String... roleKeys) throws Exception {
		JSONObject user = needUser(call);
		JSONObject order = findOrder(call.param("orderno"));
		for (int i = 0; order != null && i < roleKeys.length; i++) {
			if (order.optString(roleKeys[i]).equals(user.getString("userid"))) {
				return order;
			}
		}
		throw new Refusal("订单不存在");
	}

	/** The session's user, or the refusal that asks to log in. */
	JSONObject needUser(Call call) throws Refusal {
		JSONObject user = call.user();
		if (user == null) {
			throw new Refusal("请先登录");
		}
		return user;
	}

	private static void parseForm(String text, Map<String, String> into) throws java.io.IOException {
		if (text == null || text.isEmpty()) {
			return;
		}
		for (String pair : text.split("&")) {
			String[] kv = pair.split("=", 2);
			into.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
		}
	}

	/** Form fields as params; an uploaded file as the param "file" = "name:size in bytes". */
	private static void parseMultipart(byte[] body, String boundary, Map<String, String> into) {
		String text = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : text.split("--" + java.util.regex.Pattern.quote(boundary))) {
			int split = part.indexOf("\r\n\r\n");
			if (split < 0) {
				continue;
			}
			String head = part.substring(0, split);
			String value = part.substring(split + 4, Math.max(split + 4, part.length() - 2));
			java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(head);
			java.util.regex.Matcher file = java.util.regex.Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
			if (!name.find()) {
				continue;
			}
			if (file.find()) {
				into.put(name.group(1), file.group(1) + ":" + value.length());
			} else {
				into.put(name.group(1), new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
			}
		}
	}

	private static byte[] readAll(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	static String md5(String text) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}

	private static Cipher cipher(int mode) throws Exception {
		byte[] key = Arrays.copyOf(APP_KEY.getBytes(StandardCharsets.UTF_8), 32);
		Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
		c.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(new byte[16]));
		return c;
	}

	/** The plain text of an encoded field; "" for an empty one. */
	static String decode(String text) throws Exception {
		if (text == null || text.isEmpty()) {
			return "";
		}
		try {
			return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.getMimeDecoder().decode(text)),
					StandardCharsets.UTF_8);
		} catch (java.security.GeneralSecurityException | IllegalArgumentException e) {
			throw new Refusal("数据解密失败");
		}
	}

	static String encode(String text) throws Exception {
		if (text == null || text.isEmpty()) {
			return "";
		}
		return Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes(StandardCharsets.UTF_8)));
	}

	/** The SMS code last sent to a phone for a purpose ("1" register, "2" find, "3" modify). */
	public synchronized String sentCode(String phone, String type) {
		JSONObject codes = state.optJSONObject("vcodes");
		return codes == null ? null : codes.optString(phone + ":" + type, null);
	}
}
