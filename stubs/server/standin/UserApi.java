package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Random;

/**
 * STAND-IN endpoints of accounts, the user's profile, sign-in, roles, bank cards, money and the
 * fee and limit rules.
 */
class UserApi {
	private static final String[] PLAIN_KEYS = {"nickname", "real_name", "zhibo_platform", "zhibo_number"};
	private static final String[] SECRET_KEYS = {"mail", "qq", "weixin", "idcard", "trade_password"};
	private static final String[] MALL_KEYS = {"mallvip", "vip_name", "mall_yearfee_endtime", "is_mall_my_seller",
			"mall_recommend", "shop_active", "is_open_tuiguang", "credit", "allow_assign", "join_bd", "role_in_studio",
			"live", "verify_state"};

	static void register(final MarketServer s) {
		s.on("/user/send_vcode", call -> {
			String phone = call.param("phone");
			String type = call.param("type");
			if (!MarketServer.md5(phone + type + MarketServer.SIGN_SALT).equals(call.param("sign"))) {
				throw new MarketServer.Refusal("签名错误");
			}
			checkPhone(s, phone, type.equals("1"));
			if (!type.matches("[123]")) {
				throw new MarketServer.Refusal("验证码类型错误");
			}
			MarketServer.child(s.state, "vcodes").put(phone + ":" + type, String.format("%06d", new Random().nextInt(1000000)));
			return new JSONObject();
		});
		s.on("/user/regist", call -> {
			String phone = call.param("userid");
			checkAccount(call);
			checkPhone(s, phone, true);
			useCode(s, phone, "1", call.param("vcode"));
			String password = newPassword(call.param("password"));
			JSONObject user = new JSONObject().put("userid", phone).put("password", password)
					.put("uuid", "u" + MarketServer.md5(phone).substring(0, 8)).put("nickname", phone)
					.put("balance", "0.00").put("available_deposit", "0.00").put("credit", 0)
					.put("roles", new JSONArray()).put("banks", new JSONArray()).put("tg_id", call.param("tg_id"))
					.put("sign", new JSONObject());
			s.state.getJSONArray("users").put(user);
			return new JSONObject().put("coupon", s.state.getJSONArray("register_coupons"));
		});
		s.on("/user/find_login_password", call -> {
			String phone = call.param("userid");
			checkAccount(call);
			JSONObject user = checkPhone(s, phone, false);
			useCode(s, phone, "2", call.param("vcode"));
			user.put("password", newPassword(call.param("password")));
			return new JSONObject();
		});
		s.on("/user/modify_login_password", call -> {
			checkAccount(call);
			JSONObject user = checkPhone(s, call.param("userid"), false);
			if (!user.getString("password").equals(MarketServer.decode(call.param("old_password")))) {
				throw new MarketServer.Refusal("原密码错误");
			}
			user.put("password", newPassword(call.param("new_password")));
			return new JSONObject();
		});
		s.on("/user/login", call -> {
			JSONObject user = null;
			JSONArray users = s.state.getJSONArray("users");
			for (int i = 0; i < users.length(); i++) {
				if (MarketServer.md5(users.getJSONObject(i).getString("userid")).equals(call.param("accid"))) {
					user = users.getJSONObject(i);
				}
			}
			if (user == null) {
				throw new MarketServer.Refusal("账号不存在");
			}
			if (!user.getString("password").equals(MarketServer.decode(call.param("password")))) {
				throw new MarketServer.Refusal("密码错误");
			}
			s.login(call, user.getString("userid"));
			return profile(user);
		});
		s.on("/user/view_user_info", call -> profile(s.needUser(call)));
		s.on("/user/update_user_info", call -> update(s, call, PLAIN_KEYS, false));
		s.on("/user/update_user_key_info", call -> update(s, call, SECRET_KEYS, true));
		s.on("/user/get_user_sign_info", call -> signInfo(s.needUser(call)));
		s.on("/user/user_sign", call -> {
			JSONObject user = s.needUser(call);
			JSONObject sign = user.getJSONObject("sign");
			String today = day(0);
			if (today.equals(sign.optString("last_sign"))) {
				throw new MarketServer.Refusal("今天已经签到过了");
			}
			int days = day(-1).equals(sign.optString("last_sign")) ? sign.optInt("persist_days") + 1 : 1;
			sign.put("persist_days", days).put("last_sign", today);
			if (sign.optString("first_sign").isEmpty()) {
				sign.put("first_sign", today);
			}
			user.put("credit", user.optInt("credit") + sign.optInt("sign_credit"));
			return signInfo(user);
		});
		s.on("/user/game_limit", call -> {
			s.needUser(call);
			return new JSONObject().put("items", s.state.getJSONArray("game_limits"));
		});
		s.on("/bank/get_user_bank_list", call -> new JSONObject().put("items", s.needUser(call).getJSONArray("banks")));
		s.on("/money/get_money2", call -> {
			JSONObject user = s.needUser(call);
			return new JSONObject().put("balance", user.getString("balance"))
					.put("available_deposit", user.getString("available_deposit"));
		});
		s.on("/player/gameroles/my_roles", call -> new JSONObject().put("roles", s.needUser(call).getJSONArray("roles")));
		s.on("/player/gameroles/set_default_role", call -> {
			JSONArray roles = s.needUser(call).getJSONArray("roles");
			String game = call.param("game");
			JSONObject chosen = null;
			for (int i = 0; i < roles.length(); i++) {
				JSONObject r = roles.getJSONObject(i);
				if (r.getString("game").equals(game) && r.getString("id").equals(call.param("id"))) {
					chosen = r;
				}
			}
			if (chosen == null) {
				throw new MarketServer.Refusal("角色不存在");
			}
			for (int i = 0; i < roles.length(); i++) {
				JSONObject r = roles.getJSONObject(i);
				if (r.getString("game").equals(game)) {
					r.put("is_default", r == chosen ? 1 : 0);
				}
			}
			return new JSONObject();
		});
		s.on("/mallvip/fee_rules", call -> new JSONObject().put("rule", s.state.getJSONObject("fee_rules").toString()));
	}

	/** accid must be the hash of the account. */
	private static void checkAccount(MarketServer.Call call) throws Exception {
		if (!MarketServer.md5(call.param("userid")).equals(call.param("accid"))) {
			throw new MarketServer.Refusal("账号参数错误");
		}
	}

	/** A phone of 11 digits that must be new (register) or known (the rest); the known user. */
	private static JSONObject checkPhone(MarketServer s, String phone, boolean mustBeNew) throws Exception {
		if (!phone.matches("1\\d{10}")) {
			throw new MarketServer.Refusal("手机号格式不正确");
		}
		JSONObject user = s.findUser(phone);
		if (mustBeNew && user != null) {
			throw new MarketServer.Refusal("该手机号已注册");
		}
		if (!mustBeNew && user == null) {
			throw new MarketServer.Refusal("该手机号未注册");
		}
		return user;
	}

	private static void useCode(MarketServer s, String phone, String type, String code) throws Exception {
		String sent = s.sentCode(phone, type);
		if (sent == null || !sent.equals(code)) {
			throw new MarketServer.Refusal("验证码错误");
		}
		s.state.getJSONObject("vcodes").remove(phone + ":" + type);
	}

	private static String newPassword(String encoded) throws Exception {
		String password = MarketServer.decode(encoded);
		if (password.length() < 6) {
			throw new MarketServer.Refusal("密码至少6位");
		}
		return password;
	}

	/** What the user may read of an account: the secret fields go out encoded. */
	private static JSONObject profile(JSONObject user) throws Exception {
		JSONObject out = new JSONObject().put("userid", user.getString("userid")).put("uuid", user.getString("uuid"))
				.put("phone", MarketServer.encode(user.getString("userid")));
		for (String key : PLAIN_KEYS) {
			out.put(key, user.optString(key));
		}
		for (String key : SECRET_KEYS) {
			out.put(key, MarketServer.encode(user.optString(key)));
		}
		for (String key : MALL_KEYS) {
			out.put(key, user.opt(key) == null ? "0" : user.get(key).toString());
		}
		return out;
	}

	private static JSONObject update(MarketServer s, MarketServer.Call call, String[] allowed, boolean secret)
			throws Exception {
		JSONObject user = s.needUser(call);
		if (call.param("json_user").isEmpty()) {
			throw new MarketServer.Refusal("没有要修改的资料");
		}
		JSONObject changes = new JSONObject(call.param("json_user"));
		for (Iterator<String> it = changes.keys(); it.hasNext(); ) {
			String key = it.next();
			if (!java.util.Arrays.asList(allowed).contains(key)) {
				throw new MarketServer.Refusal("不能在这里修改 " + key);
			}
		}
		for (Iterator<String> it = changes.keys(); it.hasNext(); ) {
			String key = it.next();
			String value = changes.getString(key);
			user.put(key, secret ? MarketServer.decode(value) : value);
		}
		return new JSONObject().put("msg", "修改成功");
	}

	private static JSONObject signInfo(JSONObject user) throws Exception {
		JSONObject sign = user.getJSONObject("sign");
		return new JSONObject().put("today_sign", day(0).equals(sign.optString("last_sign")) ? 1 : 0)
				.put("first_sign", sign.optString("first_sign")).put("last_sign", sign.optString("last_sign"))
				.put("persist_days", sign.optInt("persist_days")).put("claim_need_days", sign.optInt("claim_need_days"))
				.put("sign_credit", sign.optString("sign_credit"));
	}

	private static String day(int offset) {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + offset * 86400000L));
	}
}
