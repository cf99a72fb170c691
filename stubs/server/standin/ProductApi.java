package standin;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * STAND-IN endpoints of the seller VIP packages (the list and the fee a VIP pays to change to a
 * package) and of the seller's DD products: the entrust offer, the input help, the packages of a
 * category, publishing or editing a product (with its checks) and the seller's product list.
 */
class ProductApi {

	static void register(final MarketServer s) {
		s.on("/mallvip/vip_list", call -> new JSONObject().put("items", s.state.getJSONArray("vip_packages")));
		s.on("/mallvip/get_vip_fee", call -> {
			JSONObject user = s.needUser(call);
			JSONObject wanted = MarketServer.find(s.state.getJSONArray("vip_packages"), "id", call.param("vip"));
			if (wanted == null) {
				throw new MarketServer.Refusal("VIP套餐不存在");
			}
			// a VIP pays the whole annual fee and only the deposit above the one its package holds
			JSONObject current = user.optInt("mallvip") == 1
					? MarketServer.find(s.state.getJSONArray("vip_packages"), "name", user.optString("vip_name")) : null;
			int deposit = Math.max(0, wanted.getInt("deposit") - (current == null ? 0 : current.getInt("deposit")));
			return new JSONObject().put("annual_fee", wanted.getInt("annual_fee")).put("vip_deposit", deposit)
					.put("fee", wanted.getInt("annual_fee") + deposit);
		});
		s.on("/product/entrust_info", call -> {
			JSONObject user = s.needUser(call);
			String note = s.state.getJSONObject("entrust_games").optString(call.param("game"), null);
			JSONObject answer = new JSONObject();
			if (note != null && user.optInt("is_mall_my_seller") == 1) {
				answer.put("entrust", new JSONObject().put("note", note));
			}
			return answer;
		});
		s.on("/product/input_help", call -> new JSONObject().put("items", ofCategory(s, "input_help", call)));
		s.on("/product/taocan_list", call -> new JSONObject().put("items", ofCategory(s, "taocans", call)));
		s.on("/product/publish_dd_product", call -> publish(s, call));
		s.on("/product/my_products", call -> {
			String me = s.needUser(call).getString("userid");
			JSONArray mine = new JSONArray();
			JSONArray all = s.state.getJSONArray("products");
			for (int i = 0; i < all.length(); i++) {
				if (all.getJSONObject(i).getString("seller_userid").equals(me)) {
					mine.put(all.getJSONObject(i));
				}
			}
			return s.page(call, mine);
		});
	}

	private static final String[] FIELDS = {"game", "category", "title", "price", "quantity", "unit_count", "need_time",
			"time_unit", "measure", "sale_mode", "zblevel", "camp", "region", "server", "accept_start", "accept_end",
			"taocan_id", "taocan_name", "content", "require", "safe_insurance", "deposit_complete"};

	/** A new product of the user, or an edit of one of the user's products ("product_id"). */
	private static JSONObject publish(MarketServer s, MarketServer.Call call) throws Exception {
		JSONObject user = s.needUser(call);
		Object file = s.state.getJSONObject("res").opt("/" + call.param("game") + ".json");
		JSONArray regions = file instanceof JSONObject ? ((JSONObject) file).optJSONArray("regions") : null;
		if (regions == null) {
			throw new MarketServer.Refusal("游戏不存在");
		}
		JSONObject region = MarketServer.find(regions, "name", call.param("region"));
		boolean known = false;
		for (int i = 0; region != null && i < region.getJSONArray("servers").length(); i++) {
			known |= region.getJSONArray("servers").getString(i).equals(call.param("server"));
		}
		if (!known) {
			throw new MarketServer.Refusal("游戏区服不存在");
		}
		if (call.param("title").trim().isEmpty()) {
			throw new MarketServer.Refusal("标题不能为空");
		}
		if (MarketServer.parseInt(call.param("quantity"), 0) < 1) {
			throw new MarketServer.Refusal("数量不能为0");
		}
		// a price that is no number is -1, under one cent too
		double price = MarketServer.number(call.param("price"));
		if (Math.round(price * 100) < 1) {
			throw new MarketServer.Refusal("售价不能<1分");
		}
		if (MarketServer.parseInt(call.param("need_time"), 0) < 1) {
			throw new MarketServer.Refusal("请填写所需时间");
		}
		if (call.param("content").length() > 600 || call.param("require").length() > 600) {
			throw new MarketServer.Refusal("内容和要求不能超过600字");
		}
		String hhmm = "([01]\\d|2[0-3]):[0-5]\\d|";
		if (!call.param("accept_start").matches(hhmm) || !call.param("accept_end").matches(hhmm)) {
			throw new MarketServer.Refusal("接单时间不正确");
		}
		if (!call.param("taocan_id").isEmpty()
				&& MarketServer.find(ofCategory(s, "taocans", call), "id", call.param("taocan_id")) == null) {
			throw new MarketServer.Refusal("套餐不存在");
		}
		JSONArray products = s.state.getJSONArray("products");
		JSONObject product;
		if (call.param("product_id").isEmpty()) {
			product = new JSONObject().put("product_id", "p" + (2001 + products.length()))
					.put("seller_userid", user.getString("userid")).put("remain_amount", 1).put("sell_amount", 1);
			products.put(product);
		} else {
			product = MarketServer.find(products, "product_id", call.param("product_id"));
			if (product == null || !product.getString("seller_userid").equals(user.getString("userid"))) {
				throw new MarketServer.Refusal("商品不存在");
			}
		}
		for (String field : FIELDS) {
			product.put(field, call.param(field));
		}
		product.put("price", MarketServer.money(price));
		return new JSONObject().put("product_id", product.getString("product_id"));
	}

	/** The rows of a seed list that belong to the call's game and category. */
	private static JSONArray ofCategory(MarketServer s, String key, MarketServer.Call call) throws Exception {
		JSONArray all = s.state.getJSONArray(key);
		JSONArray found = new JSONArray();
		for (int i = 0; i < all.length(); i++) {
			JSONObject row = all.getJSONObject(i);
			if (row.getString("game").equals(call.param("game")) && row.getString("category").equals(call.param("category"))) {
				found.put(row);
			}
		}
		return found;
	}
}
