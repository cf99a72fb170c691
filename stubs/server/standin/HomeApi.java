package standin;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * STAND-IN endpoints of the home page (site messages, the update notice, ad click logs), the
 * order-count tips of the user page, the seller and worker switches, and the bids.
 */
class HomeApi {

	static void register(final MarketServer s) {
		s.on("/mall/mall_message2", call -> new JSONObject().put("items", s.state.getJSONArray("messages")));
		s.on("/mall/get_update_info", call -> new JSONObject(s.state.getJSONObject("update").toString()));
		s.on("/applog/log_ad_click", call -> {
			if (call.param("ad_id").isEmpty()) {
				throw new MarketServer.Refusal("缺少广告");
			}
			JSONObject clicks = MarketServer.child(s.state, "ad_clicks");
			clicks.put(call.param("ad_id"), clicks.optInt(call.param("ad_id")) + 1);
			return new JSONObject();
		});
		s.on("/user/user_tips2", call -> tips(s, s.needUser(call)));
		s.on("/user/shop_active", call -> {
			JSONObject user = s.needUser(call);
			if (user.optInt("is_mall_my_seller") != 1) {
				throw new MarketServer.Refusal("您还没有开通卖家");
			}
			user.put("shop_active", "1".equals(call.param("active")) ? 1 : 0);
			return new JSONObject();
		});
		s.on("/PlacingOrder/allow_assign_order", call -> {
			JSONObject user = s.needUser(call);
			if (user.optInt("verify_state") != 1) {
				throw new MarketServer.Refusal("请先完成实名认证");
			}
			user.put("allow_assign", "1".equals(call.param("allow_assign")) ? 1 : 0);
			return new JSONObject();
		});
		s.on("/bid/list_bids", call -> {
			String me = s.needUser(call).getString("uuid");
			JSONArray all = s.state.getJSONArray("bids");
			JSONArray found = new JSONArray();
			for (int i = 0; i < all.length(); i++) {
				JSONObject bid = all.getJSONObject(i);
				boolean quoted = false;
				JSONArray quotes = bid.getJSONArray("quotes");
				for (int k = 0; k < quotes.length(); k++) {
					quoted |= quotes.getJSONObject(k).getString("quote_uuid").equals(me);
				}
				boolean mine = bid.getString("publisher_uuid").equals(me);
				String type = call.param("type");
				boolean wanted = type.equals("0") ? mine : type.equals("1") ? quoted : !mine;
				if (wanted && (call.param("game").isEmpty() || call.param("game").equals(bid.getString("game")))) {
					found.put(bid);
				}
			}
			return s.page(call, found);
		});
	}

	/** The order counts of the user as buyer, seller and worker, by the orders' states. */
	static JSONObject tips(MarketServer s, JSONObject user) throws Exception {
		String me = user.getString("userid");
		int[] buyer = new int[4], seller = new int[4], worker = new int[4];
		int benefits = 0;
		JSONArray orders = s.state.getJSONArray("orders");
		for (int i = 0; i < orders.length(); i++) {
			JSONObject o = orders.getJSONObject(i);
			int state = o.optInt("state");
			// unpaid 0, paid 1, delivered 2, refunding; a completed order (3) counts nowhere
			int slot = o.optInt("refund_state") == 1 || state >= 99 ? 3 : state < 3 ? state : -1;
			if (o.optString("buyer_userid").equals(me)) {
				if (slot >= 0) {
					buyer[slot]++;
				}
				if (o.has("fuli") && !o.optBoolean("fuli_claimed")) {
					benefits++;
				}
			}
			// the seller's and worker's lists: a paid order waits to be taken (0), then to be delivered (1)
			int party = slot == 1 && o.optInt("is_take_order") != 1 ? 0 : slot <= 0 ? -1 : slot;
			if (party >= 0 && o.optString("seller_userid").equals(me)) {
				seller[party]++;
			}
			if (party >= 0 && o.optString("worker_userid").equals(me)) {
				worker[party]++;
			}
		}
		JSONObject t = new JSONObject().put("buyer_tip_pay", buyer[0]).put("buyer_tip_deliver", buyer[1])
				.put("buyer_tip_wait_deliver", buyer[1]).put("buyer_tip_receive", buyer[2]).put("buyer_tip_refund", buyer[3])
				.put("seller_tip_wait_accept", seller[0]).put("seller_tip_wait_deliver", seller[1])
				.put("seller_tip_confirm", seller[2]).put("seller_tip_refund", seller[3])
				.put("worker_tip_wait_accept", worker[0]).put("worker_tip_wait_deliver", worker[1])
				.put("worker_tip_confirm", worker[2]).put("worker_tip_refund", worker[3])
				.put("msg_count", user.optInt("msg_count"));
		return new JSONObject().put("benefits_count", benefits).put("ordertips", t);
	}
}
