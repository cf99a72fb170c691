/*
 * Pages the CD-key goods of one game category from /cdkey/buy_cdkey_list through GoodsListBase, as
 * uncached GET requests. Each request sends the game, the category and the sort key fixed at
 * construction. Each entry of the answer's "items" array becomes a GoodsItemInfo marked with the
 * CD-key type and CD-key sale type before it parses its own JSON.
 */
package com.telralor.game.master.cdkey;

import com.telralor.game.chongnengbase.ext_basic.NamePairsList;
import com.telralor.game.master.game.category.GameCategory;
import com.telralor.game.master.goods.GoodsDetail;
import com.telralor.game.net.ApiRequest;
import com.telralor.game.ui.goodslist.GoodsListBase;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/** A page of CD keys (点卡, gift cards) of a category, in one sort order. */
public class CDKeyItemPage extends GoodsListBase {
	/**
	 * Sent as sort_type with every page.
	 */
	private final String sortKey;
	private final ArrayList<GoodsDetail.GoodsItemInfo> rows = new ArrayList<GoodsDetail.GoodsItemInfo>();

	public CDKeyItemPage(String sortKey) {
		this.sortKey = sortKey;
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
			GoodsDetail.GoodsItemInfo item = new GoodsDetail.GoodsItemInfo();
			item.type = GoodsDetail.Type.CDKey;
			item.saleType = GameCategory.SaleType.SaleType_CDKey;
			item.parse(items.optJSONObject(i));
			rows.add(item);
		}
		// A missing items array fails the page; an empty one succeeds with no rows added. Rows
		// accumulate across pages until clearItems runs.
		return items != null;
	}

	@Override
	protected void clearItems() {
		rows.clear();
	}

	@Override
	protected String getUrl() {
		return ApiRequest.baseUrl + "/cdkey/buy_cdkey_list";
	}

	@Override
	protected NamePairsList buildParams() {
		NamePairsList params = new NamePairsList();
		params.add("game", gameId);
		params.add("category", categoryId);
		params.add("sort_type", sortKey);
		return params;
	}

	@Override
	protected int getMethod() {
		return MODE_GET;
	}

	@Override
	protected boolean shouldCache() {
		return false;
	}
}
