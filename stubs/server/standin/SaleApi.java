package standin;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * STAND-IN endpoints of the flash sales and group buys (seed keys "miaosha_products",
 * "tuangou_products"; a flash-sale product belongs to one display time) and the sale types a
 * game trades (seed key "game_sale_types").
 */
class SaleApi {

	static void register(final MarketServer s) {
		s.on("/Huodong/list_miaosha_products", call -> {
			if (call.param("display_time").isEmpty()) {
				throw new MarketServer.Refusal("缺少场次");
			}
			JSONArray all = s.state.getJSONArray("miaosha_products");
			JSONArray found = new JSONArray();
			for (int i = 0; i < all.length(); i++) {
				if (all.getJSONObject(i).getString("display_time").equals(call.param("display_time"))) {
					found.put(all.get(i));
				}
			}
			return new JSONObject().put("items", found);
		});
		s.on("/Huodong/list_tuangou_products", call -> new JSONObject().put("items", s.state.getJSONArray("tuangou_products")));
		s.on("/home/get_game_all_sale_type", call -> {
			String types = s.state.getJSONObject("game_sale_types").optString(call.param("game"), null);
			if (types == null) {
				throw new MarketServer.Refusal("未知游戏");
			}
			return new JSONObject().put("sale_types", types);
		});
	}
}
