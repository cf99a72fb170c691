package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * STAND-IN endpoints of the goods detail and of buying: a product's discount tiers, extra deposits,
 * extra DD services and attributes (the seed's "buy_goods", by dbno), the server clock, the worker
 * levels of a DD order, the buyer's usable coupons, the new orders (gold, CD-key, DD and side goods)
 * and the view logs. New orders are unpaid (state 0) at the end of "orders"; the coupons they use
 * are spent.
 */
class BuyApi {

	static void register(final MarketServer s) {
		s.on("/product/get_product_param", call -> {
			JSONObject goods = goods(s, call.param("dbno"));
			return new JSONObject().put("discount_list", list(goods, "discount_list"))
					.put("deposit_list", list(goods, "deposit_list"));
		});
		s.on("/product/extra_dd_list", call -> new JSONObject().put("items", list(goods(s, call.param("dbno")), "extra_dd")));
		s.on("/product/get_product_attrs", call -> new JSONObject().put("attrs", list(goods(s, call.param("dbno")), "attrs")));
		s.on("/common/get_current_time", call -> new JSONObject()
				.put("cur_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())));
		s.on("/order/get_buy_info", call -> new JSONObject().put("external_info", s.state.getJSONArray("buy_info")));
		s.on("/PlacingOrder/get_worker_level_desc", call -> {
			goods(s, call.param("dbno"));
			double price = MarketServer.number(call.param("price"));
			if (price <= 0) {
				throw new MarketServer.Refusal("价格有误");
			}
			JSONArray levels = s.state.getJSONArray("worker_levels");
			JSONArray items = new JSONArray();
			for (int i = 0; i < levels.length(); i++) {
				JSONObject l = levels.getJSONObject(i);
				items.put(new JSONObject(l, new String[] {"level", "main_title", "sub_title", "content1", "content2"})
						.put("amount", MarketServer.money(price * l.getDouble("ratio")))
						.put("worker_ddsafe", MarketServer.parseInt(call.param("ddsafe"), 0) + l.getInt("ddsafe_add"))
						.put("worker_ddcomplete", MarketServer.parseInt(call.param("ddcomplete"), 0) + l.getInt("ddcomplete_add")));
			}
			return new JSONObject().put("items", items);
		});
		s.on("/Coupon/get_available_CouponsInfo", call -> {
			double price = MarketServer.number(call.param("buyprice"));
			JSONArray items = new JSONArray();
			for (JSONObject c : usable(s, s.needUser(call))) {
				boolean fits = (c.optString("game").isEmpty() || c.optString("game").equals(call.param("game")))
						&& (c.optString("category").isEmpty() || c.optString("category").equals(call.param("category")));
				if (fits && price >= c.optDouble("min_price", 0)) {
					items.put(c);
				}
			}
			return new JSONObject().put("items", items);
		});
		s.on("/order/create_jb_order", call -> createOrder(s, call, false));
		s.on("/order/create_cdkey_order", call -> createOrder(s, call, true));
		s.on("/order/create_dd_order", call -> createOrder(s, call, false));
		s.on("/zhoubian/create_order", call -> {
			JSONObject user = s.needUser(call);
			JSONObject data = new JSONObject(call.param("jsondata"));
			JSONObject product = s.state.getJSONObject("side_goods").optJSONObject(data.optString("pp_id"));
			if (product == null) {
				throw new MarketServer.Refusal("商品不存在");
			}
			if (data.optString("real_name").trim().isEmpty() || data.optString("address").trim().isEmpty()) {
				throw new MarketServer.Refusal("请填写收货人和地址");
			}
			String phone = MarketServer.decode(data.optString("phone"));
			if (!phone.matches("1\\d{10}")) {
				throw new MarketServer.Refusal("手机号有误");
			}
			int qty = MarketServer.parseInt(data.optString("buy_qty"), 0);
			if (qty <= 0 || qty > product.getInt("stock")) {
				throw new MarketServer.Refusal("库存不足");
			}
			if (MarketServer.number(data.optString("price")) != product.getDouble("price")) {
				throw new MarketServer.Refusal("商品价格已变化");
			}
			String amount = MarketServer.money(product.getDouble("price") * qty);
			JSONObject order = newOrder(s, user, product.getString("seller_userid"), product.getString("title"), amount)
					.put("sale_type", 31).put("pp_id", data.optString("pp_id")).put("buy_qty", qty)
					.put("receiver", data.optString("real_name")).put("receiver_phone", phone)
					.put("receiver_address", data.optString("address"));
			return new JSONObject().put("orderno", order.getString("orderno")).put("title", order.getString("title"))
					.put("pay_amount", amount).put("qty", qty);
		});
		s.on("/applog/log_exit_view_product", call -> log(s, call));
		s.on("/applog/log_click_submit_order", call -> log(s, call));
	}

	/** The product of that dbno, or the refusal. */
	private static JSONObject goods(MarketServer s, String dbno) throws Exception {
		JSONObject goods = s.state.getJSONObject("buy_goods").optJSONObject(dbno);
		if (goods == null) {
			throw new MarketServer.Refusal("商品不存在");
		}
		return goods;
	}

	private static JSONArray list(JSONObject goods, String key) {
		JSONArray a = goods.optJSONArray(key);
		return a == null ? new JSONArray() : a;
	}

	/** The user's coupons that are not spent. */
	private static java.util.ArrayList<JSONObject> usable(MarketServer s, JSONObject user) throws Exception {
		java.util.ArrayList<JSONObject> found = new java.util.ArrayList<JSONObject>();
		JSONArray all = s.state.getJSONObject("coupons").optJSONArray(user.getString("userid"));
		for (int i = 0; all != null && i < all.length(); i++) {
			if (all.getJSONObject(i).optInt("state") == 0) {
				found.add(all.getJSONObject(i));
			}
		}
		return found;
	}

	/**
	 * A gold, CD-key or DD order: the goods must be another's and in stock, the buyer's role must be
	 * of the goods' region and server (refusal 2), a CD-key that needs a card needs the card coupon
	 * (refusal 4), and the coupons must be the buyer's own, unspent ones.
	 */
	private static JSONObject createOrder(MarketServer s, MarketServer.Call call, boolean cdkey) throws Exception {
		JSONObject user = s.needUser(call);
		JSONObject data = new JSONObject(call.param("jsondata"));
		JSONObject goods = goods(s, data.optString("dbno"));
		if (goods.getString("seller_userid").equals(user.getString("userid"))) {
			throw new MarketServer.Refusal("不能购买自己的商品");
		}
		if (cdkey != (goods.optInt("sale_type") == 2)) {
			throw new MarketServer.Refusal("商品类型不符");
		}
		List<String> ids = data.optString("user_coupon_ids").isEmpty() ? Arrays.<String>asList()
				: Arrays.asList(data.optString("user_coupon_ids").split(","));
		java.util.ArrayList<JSONObject> spent = new java.util.ArrayList<JSONObject>();
		for (JSONObject c : usable(s, user)) {
			if (ids.contains(c.getString("user_coupon_id"))) {
				spent.add(c);
			}
		}
		if (spent.size() != ids.size()) {
			throw new MarketServer.Refusal("优惠券不可用");
		}
		if (cdkey) {
			boolean card = false;
			for (JSONObject c : spent) {
				card |= c.optString("category").equals("cdkey");
			}
			if (goods.optInt("need_card") == 1 && !card) {
				throw new MarketServer.Refusal(4, "您需要相应的卡券才能购买!");
			}
		} else {
			if (data.optString("role_id").isEmpty()) {
				throw new MarketServer.Refusal("请先创建角色信息");
			}
			if (!data.optString("role_region").equals(goods.optString("region"))
					|| !data.optString("role_server").equals(goods.optString("server"))) {
				throw new MarketServer.Refusal(2, "角色不匹配，请切换或者重新创建!");
			}
		}
		int qty = (int) MarketServer.number(data.optString(data.has("total_qty") ? "total_qty" : "buyqty"));
		if (qty <= 0 || qty > goods.optInt("stock")) {
			throw new MarketServer.Refusal("库存不足");
		}
		double amount = MarketServer.number(data.optString("amount"));
		if (amount <= 0) {
			throw new MarketServer.Refusal("金额错误");
		}
		for (JSONObject c : spent) {
			c.put("state", 1);
		}
		JSONObject order = newOrder(s, user, goods.getString("seller_userid"), goods.getString("title"), MarketServer.money(amount))
				.put("sale_type", goods.optInt("sale_type")).put("dbno", data.optString("dbno")).put("buy_qty", qty)
				.put("buyer_role", data.optString("role_name")).put("buyer_region", data.optString("role_region"))
				.put("buyer_server", data.optString("role_server")).put("user_coupon_ids", data.optString("user_coupon_ids"))
				.put("buyer_phone", MarketServer.decode(data.optString("phone"))).put("message", data.optString("message"));
		return new JSONObject().put("orderno", order.getString("orderno")).put("pay_amount", order.getString("price"));
	}

	/** A new unpaid order at the end of "orders", to be paid within 30 minutes. */
	private static JSONObject newOrder(MarketServer s, JSONObject buyer, String seller, String title, String price)
			throws Exception {
		JSONArray orders = s.state.getJSONArray("orders");
		String no = "B" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + String.format("%03d", orders.length() + 1);
		JSONObject order = new JSONObject().put("orderno", no).put("buyer_userid", buyer.getString("userid"))
				.put("seller_userid", seller).put("title", title).put("price", price).put("amount", price).put("state", 0)
				.put("pay_end", 1800)
				.put("createdate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		orders.put(order);
		return order;
	}

	private static JSONObject log(MarketServer s, MarketServer.Call call) throws Exception {
		MarketServer.childArray(s.state, "view_logs").put(new JSONObject(call.params));
		return new JSONObject();
	}
}
