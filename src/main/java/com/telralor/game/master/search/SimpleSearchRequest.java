/*
 * Lists the goods of one game category, narrowed by an optional keyword and ordered by a sort key.
 * The base class's params are extended with game, category and sort_type, and each answer entry
 * becomes a goods row whose class follows its goods_type.
 */
package com.telralor.game.master.search;

import com.telralor.game.chongnengbase.ext_basic.NamePairsList;
import com.telralor.game.master.goods.GoodsDetail;
import com.telralor.game.ui.goodslist.BuyGoodsList;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A goods list of a category, sorted by one key ("default", "credit", "price") and narrowed by a
 * keyword; the list's URL follows the category's trade type (BuyGoodsList).
 */
public class SimpleSearchRequest extends BuyGoodsList {
	private final String sortKey;
	private final ArrayList<GoodsDetail.GoodsItemInfo> rows = new ArrayList<GoodsDetail.GoodsItemInfo>();

	public SimpleSearchRequest(String sortKey) {
		this.sortKey = sortKey;
		// The sort key is both handed to the base list and sent again as sort_type in buildParams.
		setSortType(sortKey);
		setExtraParams(new NamePairsList());
	}

	public SimpleSearchRequest setKeyword(String keyword) {
		// A null or empty keyword leaves the extra params unchanged; returning this lets calls
		// chain after the constructor.
		if (keyword != null && keyword.length() > 0) {
			extraParams.put("keyword", keyword);
		}
		return this;
	}

	@Override
	public int getCount() {
		return rows.size();
	}

	@Override
	public Object getItem(int position) {
		return rows.get(position);
	}

	@Override
	public boolean parseItems(JSONObject json, String body) {
		JSONArray items = json == null ? null : json.optJSONArray("items");
		for (int i = 0; items != null && i < items.length(); i++) {
			// GoodsDetail.newRow picks the row class from goods_type before parse fills it from
			// the same entry.
			GoodsDetail.GoodsItemInfo item = GoodsDetail.newRow(items.optJSONObject(i).optString("goods_type"));
			item.parse(items.optJSONObject(i));
			rows.add(item);
		}
		return items != null;
	}

	@Override
	protected void clearItems() {
		rows.clear();
	}

	@Override
	protected NamePairsList buildParams() {
		NamePairsList params = super.buildParams();
		params.add("game", gameId);
		params.add("category", categoryId);
		params.add("sort_type", sortKey);
		return params;
	}
}
