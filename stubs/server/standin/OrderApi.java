package standin;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * STAND-IN endpoints of the orders: the seller's and worker's lists, taking an order, the live
 * flag, the detail, price adjustments, studio distribution, subcontracting, delivery evidence,
 * refunds and entrusted trades. Orders move between states as they are taken, delivered and
 * confirmed: 1 paid (taken or not), 2 delivered, 3 done, 99/100 refunding.
 */
class OrderApi {

	static void register(final MarketServer s) {
		s.on("/order/list_seller_orders", call -> list(s, call, "seller_userid"));
		s.on("/order/list_worker_orders", call -> list(s, call, "worker_userid"));
		s.on("/order/detail", call -> {
			JSONObject order = s.partyOrder(call, "buyer_userid", "seller_userid", "worker_userid");
			return new JSONObject(order.toString());
		});
		s.on("/order/take_order", call -> {
			JSONObject order = handled(s, call);
			if (order.optInt("state") != 1 || order.optInt("is_take_order") == 1) {
				throw new MarketServer.Refusal("该订单不能接单");
			}
			order.put("is_take_order", 1);
			return new JSONObject();
		});
		s.on("/order/zhibo_start", call -> live(s, call, 1));
		s.on("/order/zhibo_end", call -> live(s, call, 0));
		// the two versions of the discount screen post the same discount to these two paths
		for (String path : new String[] {"/Order/adjust_price", "/Order/amount_discount"}) {
			s.on(path, call -> {
				JSONObject order = open(s, call);
				double discount = MarketServer.number(call.param("adjust_price"));
				if (discount <= 0 || discount >= order.optDouble("price")) {
					throw new MarketServer.Refusal("优惠金额必须大于0且小于订单价格");
				}
				order.put("adjust_type", 2).put("adjust_price", call.param("adjust_price")).put("adjust_state", 0);
				return new JSONObject();
			});
		}
		s.on("/Order/amount_add", call -> {
			JSONObject order = open(s, call);
			if (MarketServer.number(call.param("adjust_price")) <= 0) {
				throw new MarketServer.Refusal("补差价金额有误");
			}
			if (call.param("adjust_reason").trim().isEmpty()) {
				throw new MarketServer.Refusal("请填写补差价理由");
			}
			String file = call.param("file");
			if (file.isEmpty() && !call.param("adjust_picture").equals(order.optString("adjust_picture"))) {
				throw new MarketServer.Refusal("请上传图片");
			}
			if (!file.isEmpty() && Integer.parseInt(file.substring(file.lastIndexOf(':') + 1)) > ExceptionApi.MAX_PICTURE) {
				throw new MarketServer.Refusal("图片不能超过300K");
			}
			order.put("adjust_type", 1).put("adjust_price", call.param("adjust_price")).put("adjust_state", 0).put("seller_pending", 1)
					.put("adjust_reason", call.param("adjust_reason")).put("adjust_picture", call.param("adjust_picture"));
			return new JSONObject();
		});
		s.on("/mallvip/studio_member_list", call -> {
			JSONObject user = s.needUser(call);
			JSONArray members = s.state.getJSONObject("studios").optJSONArray(user.getString("userid"));
			if (members == null) {
				throw new MarketServer.Refusal("您还没有工作室");
			}
			return new JSONObject().put("items", members);
		});
		s.on("/studioMage/distribute_order", call -> {
			JSONObject user = s.needUser(call);
			JSONObject order = open(s, call);
			JSONArray members = s.state.getJSONObject("studios").optJSONArray(user.getString("userid"));
			for (int i = 0; members != null && i < members.length(); i++) {
				JSONObject m = members.getJSONObject(i);
				if (m.getString("uuid").equals(call.param("memberuuid")) && m.optInt("state") == 2) {
					order.put("deal_type", 1).put("studio_member_uuid", m.getString("uuid"))
							.put("deal_person_name", m.getString("nickname"));
					return new JSONObject();
				}
			}
			throw new MarketServer.Refusal("员工不存在");
		});
		s.on("/studioMage/subcontract_order2", call -> {
			JSONObject user = s.needUser(call);
			JSONObject order = open(s, call);
			JSONObject target = s.findUser(call.param("subcontractuserid"));
			if (target == null) {
				throw new MarketServer.Refusal("外派账号不存在");
			}
			if (target == user) {
				throw new MarketServer.Refusal("不能外派给自己");
			}
			double income = MarketServer.number(call.param("subcontract_income"));
			if (income <= 0 || income > order.optDouble("seller_income")) {
				throw new MarketServer.Refusal("外派价格有误");
			}
			if (MarketServer.number(call.param("subcontract_deposit_ddsafe")) < 0
					|| MarketServer.number(call.param("subcontract_deposit_complete")) < 0) {
				throw new MarketServer.Refusal("保证金有误");
			}
			order.put("deal_type", 2).put("subcontract_uuid", target.getString("uuid")).put("subcontract_state", 1)
					.put("subcontract_userid", target.getString("userid")).put("subcontract_income", call.param("subcontract_income"))
					.put("subcontract_deposit_ddsafe", call.param("subcontract_deposit_ddsafe"))
					.put("subcontract_deposit_complete", call.param("subcontract_deposit_complete"));
			return new JSONObject();
		});
		s.on("/order/cancel_subcontract_order", call -> {
			JSONObject order = handled(s, call);
			if (order.optInt("deal_type") != 2) {
				throw new MarketServer.Refusal("订单没有外派");
			}
			order.put("deal_type", 0).put("subcontract_state", 0).put("subcontract_uuid", "").put("subcontract_userid", "")
					.put("detained", call.param("detain_subcontract").equals("1") ? 1 : 0);
			return new JSONObject();
		});
		s.on("/order/upload_snapshot", call -> {
			JSONObject order = handled(s, call);
			if (call.param("file").isEmpty()) {
				throw new MarketServer.Refusal("请上传图片");
			}
			order.put("snapshots", order.optInt("snapshots") + 1);
			if (call.param("deliver").equals("1")) {
				if (order.optInt("state") != 1 || order.optInt("is_take_order") != 1) {
					throw new MarketServer.Refusal("该订单不能发货");
				}
				order.put("state", 2);
			}
			return new JSONObject();
		});
		s.on("/order/apply_refund", call -> {
			JSONObject order = s.partyOrder(call, "buyer_userid", "seller_userid", "worker_userid");
			boolean buyer = order.optString("buyer_userid").equals(s.needUser(call).getString("userid"));
			if (call.param("reason").trim().isEmpty()) {
				throw new MarketServer.Refusal("请填写退款原因");
			}
			if (order.optInt("state") != 1 && order.optInt("state") != 2) {
				throw new MarketServer.Refusal("该订单不能退款");
			}
			order.put("state", buyer ? 100 : 99).put("refund_state", 1).put("refund_reason", call.param("reason"))
					.put("refund_data", new JSONObject().put("apply_role", buyer ? 1 : 2));
			return new JSONObject();
		});
		// the seller entrusts the delivery, the buyer the receipt; the buyer's detail shows entrust state 2
		s.on("/order/entrust_trade", call -> {
			JSONObject order = s.partyOrder(call, "seller_userid", "worker_userid", "buyer_userid");
			if (order.optInt("state") != 1 || order.optInt("sale_type") != 0) {
				throw new MarketServer.Refusal("该订单不能委托交易");
			}
			order.put("trade_type", 1).put("entrust_state", 2);
			return new JSONObject();
		});
		s.on("/order/list_buyer_orders", call -> list(s, call, "buyer_userid"));
		s.on("/Order/adjust_buyer_reject", call -> {
			JSONObject order = s.buyerOrder(call);
			if (order.optInt("adjust_type") != 1 || order.optInt("adjust_state") != 0) {
				throw new MarketServer.Refusal("没有待处理的补差价");
			}
			order.put("adjust_state", 2);
			return new JSONObject();
		});
		s.on("/order/receive", call -> {
			JSONObject order = s.buyerOrder(call);
			if (order.optInt("state") != 1 && order.optInt("state") != 2) {
				throw new MarketServer.Refusal("该订单不能确认收货");
			}
			order.put("state", 3);
			return new JSONObject();
		});
		s.on("/Order_exception/get_new_exception_count", call -> {
			JSONObject order = s.buyerOrder(call);
			return new JSONObject().put("total_count", order.optInt("dd_exception_cnt")).put("new_count", order.optInt("dd_exception_new"));
		});
		s.on("/order/dd_confirm", call -> {
			JSONObject order = s.buyerOrder(call);
			if (order.optInt("state") != 3 || order.optInt("receive_status") != -1) {
				throw new MarketServer.Refusal("该订单不需要确认代练结果");
			}
			order.put("receive_status", 1);
			return new JSONObject();
		});
		s.on("/order/cancel_order", call -> {
			JSONObject order = s.buyerOrder(call);
			if (order.optInt("state") != 0) {
				throw new MarketServer.Refusal("只能取消未支付的订单");
			}
			order.put("deleted", true);
			return new JSONObject();
		});
		s.on("/order/delete_order", call -> {
			JSONObject order = s.buyerOrder(call);
			if (order.optInt("state") != 0 && order.optInt("state") != 3) {
				throw new MarketServer.Refusal("进行中的订单不能删除");
			}
			order.put("deleted", true);
			return new JSONObject();
		});
		s.on("/order/notify_seller_deliver", call -> {
			JSONObject order = s.buyerOrder(call);
			if (order.optInt("state") != 1) {
				throw new MarketServer.Refusal("该订单不需要发货");
			}
			order.put("sms_notified", order.optInt("sms_notified") + 1);
			return new JSONObject();
		});
		s.on("/order/tip_seller", call -> {
			JSONObject user = s.needUser(call);
			JSONObject order = s.buyerOrder(call);
			double amount = MarketServer.number(call.param("amount"));
			double balance = MarketServer.number(user.getString("balance"));
			if (amount <= 0) {
				throw new MarketServer.Refusal("打赏金额有误");
			}
			if (amount > balance) {
				throw new MarketServer.Refusal("余额不足");
			}
			user.put("balance", MarketServer.money(balance - amount));
			order.put("tip", call.param("amount"));
			return new JSONObject();
		});
		s.on("/order/send_msg", call -> {
			JSONObject user = s.needUser(call);
			JSONObject order = s.partyOrder(call, "buyer_userid", "seller_userid");
			if (call.param("msg").trim().isEmpty()) {
				throw new MarketServer.Refusal("消息不能为空");
			}
			MarketServer.childArray(order, "messages")
					.put(new JSONObject().put("from", user.getString("userid")).put("msg", call.param("msg")));
			order.put("msg_last", call.param("msg"));
			return new JSONObject();
		});
		s.on("/order/get_cdkeys", call -> {
			JSONObject order = s.buyerOrder(call);
			if (order.optInt("state") == 0) {
				throw new MarketServer.Refusal("订单未支付");
			}
			return new JSONObject().put("keys", order.optJSONArray("cdkeys") == null ? new JSONArray() : order.getJSONArray("cdkeys"));
		});
		s.on("/product/detail", call -> {
			JSONObject goods = MarketServer.find(s.state.getJSONArray("goods"), "dbno", call.param("dbno"));
			if (goods == null) {
				throw new MarketServer.Refusal("商品不存在");
			}
			return new JSONObject(goods.toString());
		});
		s.on("/product/get_product_pictures", call -> {
			JSONArray pictures = s.state.getJSONObject("pictures").optJSONArray(call.param("key"));
			return new JSONObject().put("pictures", pictures != null ? pictures
					: call.param("key").isEmpty() ? new JSONArray() : new JSONArray().put(call.param("key")));
		});
	}

	/** The order of "orderno" that the user sells or works on. */
	static JSONObject handled(MarketServer s, MarketServer.Call call) throws Exception {
		return s.partyOrder(call, "seller_userid", "worker_userid");
	}

	/** A handled order that is still open (state 1). */
	static JSONObject open(MarketServer s, MarketServer.Call call) throws Exception {
		JSONObject order = handled(s, call);
		if (order.optInt("state") != 1) {
			throw new MarketServer.Refusal("订单状态已改变");
		}
		return order;
	}

	private static JSONObject live(MarketServer s, MarketServer.Call call, int on) throws Exception {
		JSONObject order = open(s, call);
		if (!order.optString("owner_user_id").equals(s.needUser(call).getString("userid"))) {
			throw new MarketServer.Refusal("只有接单人可以直播");
		}
		order.put("living", on);
		return new JSONObject();
	}

	/** One page of the user's orders under the role key in the state "state" (99 takes 100 too). */
	private static JSONObject list(MarketServer s, MarketServer.Call call, String role) throws Exception {
		String me = s.needUser(call).getString("userid");
		int state = MarketServer.parseInt(call.param("state"), -1);
		JSONArray orders = s.state.getJSONArray("orders");
		JSONArray found = new JSONArray();
		for (int i = 0; i < orders.length(); i++) {
			JSONObject o = orders.getJSONObject(i);
			// the buyer no longer sees the orders deleted; the seller may leave out those a worker took
			boolean hidden = role.equals("buyer_userid") ? o.optBoolean("deleted") : role.equals("seller_userid")
					&& call.param("exclude_worker").equals("1") && !o.optString("worker_userid").isEmpty();
			boolean mine = o.optString(role).equals(me) && !hidden;
			int st = o.optInt("state");
			boolean inState = state == 99 ? st == 99 || st == 100 : st == state;
			if (mine && inState) {
				found.put(o);
			}
		}
		return s.page(call, found);
	}
}
