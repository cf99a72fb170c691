package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * STAND-IN endpoints of the catalogue: the goods lists of a category by trade type (seed
 * "catalogue_goods", each row in the list of its "list" category), the CD-key list, the DD offers
 * matching a custom order (of any game when none is given) and one offer's items ("match_offers"),
 * a game's grouped items (ranks, levels; "grouped_items") and the log of searches that found nothing.
 */
class CatalogueApi {
	private static final String[] GOODS_LISTS = { "/jinbi/buy_jb_list", "/jinbi/buy_mall_jb_detail",
			"/jinbi/buy_buyer_jb_list", "/shougou/sg_list", "/dianshu/buy_mall_ds_detail", "/dianshu/buy_ds_list",
			"/dianshu/buy_buyer_ds_list", "/chongzhi/buy_chongzhi_list", "/game_account/buy_account_list",
			"/cdkey/buy_cdkey_list" };

	static void register(final MarketServer s) {
		for (String path : GOODS_LISTS) {
			s.on(path, call -> {
				if (call.param("game").isEmpty() || call.param("category").isEmpty()) {
					throw new MarketServer.Refusal("缺少游戏或类别");
				}
				List<JSONObject> rows = new ArrayList<JSONObject>();
				JSONArray all = s.state.getJSONArray("catalogue_goods");
				for (int i = 0; i < all.length(); i++) {
					JSONObject g = all.getJSONObject(i);
					if (g.getString("game").equals(call.param("game")) && g.getString("list").equals(call.param("category"))
							&& g.getString("title").contains(call.param("keyword"))) {
						rows.add(g);
					}
				}
				sort(rows, call.param("sort_type"));
				return s.page(call, new JSONArray(rows));
			});
		}
		s.on("/PlacingOrder/get_match_detail", call -> {
			List<JSONObject> rows = new ArrayList<JSONObject>();
			JSONArray all = s.state.getJSONArray("match_offers");
			for (int i = 0; i < all.length(); i++) {
				JSONObject g = all.getJSONObject(i);
				if ((call.param("game").isEmpty() || g.getString("game").equals(call.param("game")))
						&& g.getString("keyword").contains(call.param("keyword")) && g.getString("seller_nickname").contains(call.param("seller_name"))) {
					rows.add(g);
				}
			}
			sort(rows, call.param("sorttype"));
			return s.page(call, new JSONArray(rows));
		});
		s.on("/custom/get_match_detail", call -> {
			JSONObject offer = MarketServer.find(s.state.getJSONArray("match_offers"), "dbno", call.param("dbno"));
			if (offer == null) {
				throw new MarketServer.Refusal("商品已下架");
			}
			return new JSONObject(offer.toString());
		});
		s.on("/dd/list_items", call -> {
			JSONArray groups = s.state.getJSONObject("grouped_items").optJSONArray(call.param("game"));
			if (groups == null) {
				throw new MarketServer.Refusal("该游戏没有可选项目");
			}
			return new JSONObject().put("items", groups);
		});
		s.on("/applog/log_empty_search", call -> {
			if (call.param("game").isEmpty()) {
				throw new MarketServer.Refusal("缺少游戏");
			}
			MarketServer.childArray(s.state, "empty_searches").put(new JSONObject().put("game", call.param("game"))
					.put("category", call.param("category")).put("keyword", call.param("keyword")));
			return new JSONObject();
		});
	}

	/** price: cheapest first; credit (and finish, the seller's pace): best seller first; else as seeded. */
	private static void sort(List<JSONObject> rows, String key) {
		if (key.equals("price")) {
			rows.sort((a, b) -> Double.compare(a.optDouble("price"), b.optDouble("price")));
		} else if (key.equals("credit")) {
			rows.sort((a, b) -> Integer.compare(b.optInt("seller_level"), a.optInt("seller_level")));
		} else if (key.equals("finish")) {
			rows.sort((a, b) -> Integer.compare(a.optInt("finish"), b.optInt("finish")));
		}
	}
}
