/*
 * Keeps the user's profile as a string map that is loaded from the server and sent back to it.
 * load() fetches the profile, and onLoaded() stores every top-level JSON key through saveAll();
 * the update methods serialize chosen keys with toJson() and report through onUpdated(). Both
 * result handlers first ask the listener's isReady() and return early when there is no listener or
 * it is not ready. Mail, QQ, WeChat, ID card and trade password values are kept encoded in the map
 * and decoded by get().
 */
package com.telralor.game.account2;

import android.content.Context;

import com.telralor.game.chongnengbase.JsonFields;
import com.telralor.game.data.security.CryptoUtil;
import com.telralor.game.net.ApiRequest;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class UserInfoManager {
	public final static String NICKNAME_KEY = "nickname"; // 昵称
	public final static String MAIL_KEY = "mail"; // 邮箱
	public final static String QQ_KEY = "qq"; // QQ号
	public final static String WEIXIN_KEY = "weixin"; // 微信
	public final static String REAL_NAME_KEY = "real_name"; // 真实姓名
	public final static String IDCARD_KEY = "idcard"; // 身份证号
	public final static String TRADE_PASSWORD_KEY = "trade_password";
	public final static String ZHIBO_PLATFORM_KEY = "zhibo_platform";
	public final static String ZHIBO_NUMBER_KEY = "zhibo_number";

	public interface UserInfoListener {
		boolean isReady();

		void onResult(boolean success, String msg);

		void onResult(boolean success);
	}

	boolean loaded = false;
	private Context context = null;
	/**
	 * Raw stored values; sensitive keys hold encoded text, which toJson() sends as stored.
	 */
	private HashMap<String, String> values = new HashMap<String, String>();
	private UserInfoListener listener;

	public UserInfoManager(Context context, UserInfoListener listener) {
		this.context = context;
		this.listener = listener;
	}

	public void init(Context context, UserInfoListener listener) {
		this.context = context;
		this.listener = listener;
	}

	public void load() {
		String url = String.format("%s/user/view_user_info", ApiRequest.baseUrl);
		ApiRequest req = new ApiRequest(url, 1);
		req.setCallback(new ApiRequest.ApiCallback() {

			@Override
			public boolean isActive() {
				return isLoggedIn();
			}

			@Override
			public void onResult(Object obj, String url, JSONObject json, boolean isSuccess) {
				onLoaded(url, json, isSuccess);
			}

		});
		req.send();
	}

	public void updateUserInfo(UserInfoListener listener, String[] keys) {
		// Replaces the shared listener, so later load() results also go to this listener.
		this.listener = listener;
		String url = String.format("%s/mall/index.php/user/update_user_info", ApiRequest.baseUrl);
		ApiRequest req = new ApiRequest(url, 1);
		req.setCallback(new ApiRequest.ApiCallback() {
			@Override
			public boolean isActive() {
				return isLoggedIn();
			}

			@Override
			public void onResult(Object obj, String url, JSONObject json, boolean isSuccess) {
				onUpdated(url, json, isSuccess);
			}
		});
		req.addParam("json_user", toJson(keys));
		req.send();
	}

	public void updateUserKeyInfo(UserInfoListener listener, String[] keys) {
		this.listener = listener;
		String url = String.format("%s/user/update_user_key_info", ApiRequest.baseUrl);
		ApiRequest req = new ApiRequest(url, 1);
		req.setCallback(new ApiRequest.ApiCallback() {
			@Override
			public boolean isActive() {
				return isLoggedIn();
			}

			@Override
			public void onResult(Object obj, String url, JSONObject json, boolean isSuccess) {
				onUpdated(url, json, isSuccess);
			}
		});
		req.addParam("json_user", toJson(keys));
		req.send();
	}

	public boolean isLoggedIn() {
		if (listener == null) {
			return false;
		}
		return listener.isReady();
	}

	public void onLoaded(String url, JSONObject json, boolean isSuccess) {
		if (!isLoggedIn()) {
			return;
		}
		if (this.listener == null) {
			return;
		}

		// loaded follows the request outcome, and saveAll() always reports true, so a successful
		// request is always passed on as success.
		this.loaded = isSuccess;
		if (isSuccess) {
			isSuccess = saveAll(url, json);
		}

		this.listener.onResult(isSuccess);
	}

	public void onUpdated(String url, JSONObject json, boolean isSuccess) {
		if (!isLoggedIn()) {
			return;
		}
		if (this.listener == null) {
			return;
		}

		// The map is not touched here, because the values sent were already stored before the
		// request. "未知错误" is passed as the fallback message.
		String msg = ApiRequest.getErrorMessage(json, url, "未知错误");
		this.listener.onResult(isSuccess, msg);
	}

	// 这些字段以编码形式保存
	private boolean isSensitiveKey(String key) {
		// Nickname, real name and the zhibo keys are not in this list, so they are stored and
		// returned as plain text.
		String[] sensitiveKeys = { MAIL_KEY, QQ_KEY, WEIXIN_KEY, IDCARD_KEY, TRADE_PASSWORD_KEY, };

		boolean isSensitive = false;
		for (int i = 0; i < sensitiveKeys.length; ++i) {
			if (key.equals(sensitiveKeys[i])) {
				isSensitive = true;
				break;
			}
		}

		return isSensitive;
	}

	public int size() {
		return this.values.size();
	}

	public String get(String key) {
		String value = this.values.get(key);
		// Missing and empty values both read as "", and an empty value is never passed to decode.
		if (value == null || value.length() == 0) {
			value = "";
		} else {
			if (isSensitiveKey(key)) {
				value = CryptoUtil.decode(value);
			}
		}
		return value;
	}

	/**
	 * Stores the value unchanged, so callers must encode sensitive values themselves or use
	 * putEncoded().
	 */
	public void put(String key, String value) {
		this.values.put(key, value);
	}

	/**
	 * Replaces the value, encoded when the key is sensitive.
	 */
	public void putEncoded(String key, String value) {
		this.values.remove(key);
		// Unlike put(), this encodes sensitive values first, so get() later returns the plain
		// value.
		this.put(key, isSensitiveKey(key) ? CryptoUtil.encode(value) : value);
	}

	private String toJson(final String[] keys) {
		StringBuilder eleBuilder = new StringBuilder();
		eleBuilder.append('{');
		int insertCount = 0;
		// With no keys every stored entry is written, e.g. {"nickname":"Bob","qq":"1"}, and map
		// iteration order decides the field order.
		if (keys == null) {
			int count = this.values.size();
			int i = 0;
			Iterator<Map.Entry<String, String>> iterator = this.values.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry<String, String> pair = iterator.next();
				eleBuilder.append(String.format("%s:%s", JSONObject.quote(pair.getKey()), JSONObject.quote(pair.getValue())));
				if (i != count - 1) {
					eleBuilder.append(',');
				}
				++insertCount;
				++i;
			}
		} else {
			// With keys, only those holding a stored value are written; the comma goes before each
			// entry after the first, so skipped keys leave no gaps.
			int count = keys.length;
			for (int i = 0; i < count; ++i) {
				String value = this.values.get(keys[i]);
				if (value != null) {
					if (insertCount > 0) {
						eleBuilder.append(',');
					}
					eleBuilder.append(String.format("%s:%s", JSONObject.quote(keys[i]), JSONObject.quote(value)));
					++insertCount;
				}
			}

		}
		eleBuilder.append('}');

		// When no entry was written the result is "" instead of "{}".
		return (insertCount == 0 ? "" : eleBuilder.toString());
	}

	private boolean saveAll(String url, JSONObject json) {
		// Each top-level key is stored unencoded as a string through put(); keys absent from the
		// reply keep their old values because the map is not cleared.
		Iterator<String> it = json.keys();
		while (it.hasNext()) {
			String key = it.next();
			json.opt(key);
			String value = JsonFields.getString(json, key);
			put(key, value);
		}
		return true;
	}

	boolean isLoaded() {
		return this.loaded;
	}

	// 昵称和QQ都已填写才算完整
	public boolean isInfoComplete() {
		return (!get(NICKNAME_KEY).isEmpty() && !get(QQ_KEY).isEmpty());
	}

}
