package com.telralor.game.master.order;

import com.telralor.game.account2.RoleInfo;
import com.telralor.game.chongnengbase.JsonFields;
import com.telralor.game.chongnengbase.ext_basic.NamePairsList;
import com.telralor.game.master.goods.GoodsDetail;

/** The fields of a new order, sent as one JSON text. */
public class OrderParams {
	private final NamePairsList pairs = new NamePairsList();

	/** Sets (or replaces) a field; chained. */
	public OrderParams put(String name, Object value) {
		// A null value is sent as an empty text, and every other value as its string form.
		pairs.put(name, value == null ? "" : String.valueOf(value));
		return this;
	}

	/** The goods bought and the buyer's role in the game (none when role is null). */
	public OrderParams setGoods(GoodsDetail goods, RoleInfo.RoleDetail role) {
		put("dbno", goods.dbno).put("game", goods.gameId).put("category", goods.category)
				.put("sale_id", goods.saleId).put("seller_id", goods.sellerId);
		// A null role leaves any role fields set earlier in place.
		if (role != null) {
			put("role_id", role.roleId).put("role_name", role.roleName)
					.put("role_region", role.region).put("role_server", role.server);
		}
		return this;
	}

	public String toJson() {
		return JsonFields.toJson(pairs);
	}
}
