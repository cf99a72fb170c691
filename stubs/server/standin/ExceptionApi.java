package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * STAND-IN endpoints of the exceptions of a DD (代练) order: its seller or worker reports one (a wrong
 * password at once, the other kinds with one picture of at most 300 KB), both sides list them, the
 * buyer reports one as invalid. The records of an order live in the seed's "order_exceptions"; the
 * count and the buyer's unseen ("new") count are copied onto the order.
 */
class ExceptionApi {
	static final int MAX_PICTURE = 300 * 1024;
	static final String[] KINDS = {"", "账号密码错误", "账号异地登录保护", "玩家中途上号", "无AD/AP符文", "游戏维护", "", "", "需要延长代练时间", "补分需要加价"};

	static void register(final MarketServer s) {
		s.on("/Order_exception/add_password_error", call -> {
			JSONObject order = sellerDdOrder(s, call);
			checkKind(s, order, 1);
			add(s, order, 1, "", "");
			return new JSONObject().put("msg", "已通知玩家");
		});
		s.on("/Order_exception/check_exception", call -> {
			checkKind(s, sellerDdOrder(s, call), MarketServer.parseInt(call.param("type"), 0));
			return new JSONObject();
		});
		upload(s, "add_login_safe", 2);
		upload(s, "add_buyer_online", 3);
		upload(s, "add_no_ad_ap", 4);
		upload(s, "add_game_weihu", 5);
		upload(s, "add_time", 8);
		upload(s, "add_chajia", 9);
		s.on("/Order_exception/get_exception_count", call -> {
			JSONObject order = s.partyOrder(call, "seller_userid", "worker_userid", "buyer_userid");
			return new JSONObject().put("dd_exception_cnt", order.optInt("dd_exception_cnt"))
					.put("dd_exception_new", order.optInt("dd_exception_new"));
		});
		s.on("/order_exception/list_order_exception", call -> {
			boolean buyer = call.param("is_buyer").equals("1");
			JSONObject order = buyer ? s.buyerOrder(call) : OrderApi.handled(s, call);
			JSONArray records = records(s, order.getString("orderno"));
			if (buyer) {
				for (int i = 0; i < records.length(); i++) {
					records.getJSONObject(i).put("seen", 1);
				}
				count(s, order);
			}
			return new JSONObject().put("items", records);
		});
		s.on("/Order_exception/report", call -> {
			JSONObject user = s.needUser(call);
			JSONObject all = s.state.getJSONObject("order_exceptions");
			for (java.util.Iterator<String> it = all.keys(); it.hasNext();) {
				String orderno = it.next();
				JSONArray records = all.getJSONArray(orderno);
				for (int i = 0; i < records.length(); i++) {
					JSONObject r = records.getJSONObject(i);
					if (!r.getString("exception_id").equals(call.param("exception_id"))) {
						continue;
					}
					if (!s.findOrder(orderno).getString("buyer_userid").equals(user.getString("userid"))) {
						throw new MarketServer.Refusal("异常不存在");
					}
					if (call.param("reason").trim().isEmpty()) {
						throw new MarketServer.Refusal("请填写原因");
					}
					if (r.optInt("reported") == 1) {
						throw new MarketServer.Refusal("该异常已经举报过了");
					}
					r.put("reported", 1).put("report_reason", call.param("reason"));
					return new JSONObject().put("msg", "举报已提交，客服会尽快处理");
				}
			}
			throw new MarketServer.Refusal("异常不存在");
		});
	}

	/** A multipart report of one kind: the picture ("file") and, for 8 and 9, the hours or price. */
	private static void upload(final MarketServer s, String name, final int type) {
		s.on("/Order_exception/" + name, call -> {
			JSONObject order = sellerDdOrder(s, call);
			if (MarketServer.parseInt(call.param("type"), 0) != type) {
				throw new MarketServer.Refusal("异常类型不正确");
			}
			checkKind(s, order, type);
			String file = call.param("file");
			if (file.isEmpty()) {
				throw new MarketServer.Refusal("请上传一张图片!");
			}
			if (MarketServer.parseInt(file.substring(file.lastIndexOf(':') + 1), 0) > MAX_PICTURE) {
				throw new MarketServer.Refusal("图片不能超过300K");
			}
			// the hours to add and the price to add are optional, but when sent they are numbers over 0
			String hours = call.param("add_time");
			if (type == 8 && call.params.containsKey("add_time") && MarketServer.parseInt(hours, 0) <= 0) {
				throw new MarketServer.Refusal("请填写要增加的时间");
			}
			if (type == 9 && call.params.containsKey("chajia") && MarketServer.parseInt(call.param("chajia"), 0) <= 0) {
				throw new MarketServer.Refusal("请填写要补的差价");
			}
			JSONObject r = add(s, order, type, "exception/" + file.substring(0, file.lastIndexOf(':')), type == 8 ? hours : "");
			if (type == 9) {
				r.put("chajia", call.param("chajia"));
			}
			return new JSONObject().put("msg", "提交成功，等待玩家处理");
		});
	}

	/** The DD order of "orderno" that the session's user sells or works on, once taken and until it is done. */
	private static JSONObject sellerDdOrder(MarketServer s, MarketServer.Call call) throws Exception {
		JSONObject order = OrderApi.handled(s, call);
		if (order.optInt("ddtype") != 1) {
			throw new MarketServer.Refusal("不是代练订单");
		}
		if (order.optInt("state") != 1 && order.optInt("state") != 2) {
			throw new MarketServer.Refusal("订单不在代练中");
		}
		return order;
	}

	/** Refuses a kind unknown or still waiting for the player on this order. */
	private static void checkKind(MarketServer s, JSONObject order, int type) throws Exception {
		if (type <= 0 || type >= KINDS.length || KINDS[type].isEmpty()) {
			throw new MarketServer.Refusal("未知的异常类型");
		}
		JSONArray records = records(s, order.getString("orderno"));
		for (int i = 0; i < records.length(); i++) {
			JSONObject r = records.getJSONObject(i);
			if (r.getInt("type") == type && r.getInt("state") == 0) {
				throw new MarketServer.Refusal("该问题已提交，请等待玩家处理");
			}
		}
	}

	private static JSONObject add(MarketServer s, JSONObject order, int type, String picture, String hours) throws Exception {
		int next = 1;
		JSONObject all = s.state.getJSONObject("order_exceptions");
		for (java.util.Iterator<String> it = all.keys(); it.hasNext();) {
			JSONArray rs = all.getJSONArray(it.next());
			for (int i = 0; i < rs.length(); i++) {
				next = Math.max(next, MarketServer.parseInt(rs.getJSONObject(i).getString("exception_id"), 0) + 1);
			}
		}
		JSONObject r = new JSONObject().put("exception_id", String.valueOf(next)).put("exception", KINDS[type])
				.put("type", type).put("state", 0).put("start_time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()))
				.put("solution_time", "").put("adjust_dd_duration", hours).put("sp_picture", picture)
				.put("reported", 0).put("seen", 0);
		records(s, order.getString("orderno")).put(r);
		count(s, order);
		return r;
	}

	private static JSONArray records(MarketServer s, String orderno) throws Exception {
		return MarketServer.childArray(s.state.getJSONObject("order_exceptions"), orderno);
	}

	/** Copies the count and the unseen count onto the order. */
	private static void count(MarketServer s, JSONObject order) throws Exception {
		JSONArray records = records(s, order.getString("orderno"));
		int unseen = 0;
		for (int i = 0; i < records.length(); i++) {
			unseen += records.getJSONObject(i).optInt("seen") == 0 ? 1 : 0;
		}
		order.put("dd_exception_cnt", records.length()).put("dd_exception_new", unseen);
	}
}
