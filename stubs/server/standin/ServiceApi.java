package standin;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * STAND-IN endpoints of the one-to-one service of an order (service contacts, the buyer's own
 * contact, the order's rewards) and of the app market.
 */
class ServiceApi {

	static void register(final MarketServer s) {
		s.on("/order/order_kefu", call -> new JSONObject(s.state.getJSONObject("kefu").toString()));
		s.on("/appqq/get_buyer_qq_group", call -> new JSONObject(s.state.getJSONObject("qq_group").toString()));
		s.on("/order/add_buyer_qq_wx", call -> {
			JSONObject order = s.buyerOrder(call);
			if (call.param("kefu_im").isEmpty() || call.param("buyer_im").isEmpty()) {
				throw new MarketServer.Refusal("请填写联系方式");
			}
			order.put("kefu_im", call.param("kefu_im")).put("buyer_im", call.param("buyer_im"));
			return new JSONObject();
		});
		s.on("/order/get_fuli", call -> {
			JSONObject order = s.buyerOrder(call);
			return new JSONObject().put("items", order.optBoolean("fuli_claimed") ? new JSONArray() : order.optJSONArray("fuli"));
		});
		s.on("/order/add_fuli", call -> {
			JSONObject order = s.buyerOrder(call);
			if (order.optBoolean("fuli_claimed")) {
				throw new MarketServer.Refusal("福利已经领取过了");
			}
			if (!validLottery(call.param("caipiao"))) {
				throw new MarketServer.Refusal("彩票号码不正确");
			}
			order.put("fuli_claimed", true).put("caipiao", call.param("caipiao"));
			return new JSONObject().put("msg", "领取成功");
		});
		s.on("/appHot/get_hot_app_tab", call -> new JSONObject().put("items", s.state.getJSONObject("app_market").getJSONArray("tabs")));
		s.on("/appHot/get_hot_app_list", call -> {
			JSONArray apps = s.state.getJSONObject("app_market").getJSONObject("apps").optJSONArray(call.param("tab"));
			if (apps == null) {
				throw new MarketServer.Refusal("没有这个分类");
			}
			return new JSONObject().put("items", apps);
		});
	}

	/** "r1,…,r6 | b": six different reds of 1..33 and one blue of 1..16. */
	static boolean validLottery(String text) {
		String[] parts = text.split(" \\| ");
		if (parts.length != 2 || !parts[1].matches("\\d+") || Integer.parseInt(parts[1]) < 1 || Integer.parseInt(parts[1]) > 16) {
			return false;
		}
		java.util.HashSet<Integer> reds = new java.util.HashSet<Integer>();
		for (String r : parts[0].split(",")) {
			if (!r.trim().matches("\\d+") || Integer.parseInt(r.trim()) < 1 || Integer.parseInt(r.trim()) > 33) {
				return false;
			}
			reds.add(Integer.parseInt(r.trim()));
		}
		return reds.size() == 6 && parts[0].split(",").length == 6;
	}
}
