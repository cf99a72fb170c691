/*
 * Pages bids from /bid/list_bids through the GoodsListBase paging, as uncached GET requests.
 * buildParams sends the game id, empty when null, and the type from setType. parseItems turns each
 * entry of the answer's "items" array into a GoodsDetail.Bid, and clearItems empties the list.
 */
package com.telralor.game.master.bid;

import com.telralor.game.chongnengbase.ext_basic.NamePairsList;
import com.telralor.game.master.goods.GoodsDetail;
import com.telralor.game.net.ApiRequest;
import com.telralor.game.ui.goodslist.GoodsListBase;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A page of bids from the server: type 0 the user's own bids, 1 the bids the user quoted on, 2
 * the others' bids; of one game when a category is set.
 */
public class BidList extends GoodsListBase {
	private final ArrayList<GoodsDetail.Bid> bids = new ArrayList<GoodsDetail.Bid>();
	/**
	 * Stays 0 until setType is called, so the first request asks for type 0.
	 */
	private int type;

	public BidList() {
		setPageSize(DEFAULT_PAGE_SIZE);
	}

	public void setType(int type) {
		this.type = type;
	}

	@Override
	public int getCount() {
		return bids.size();
	}

	@Override
	public Object getItem(int position) {
		return bids.get(position);
	}

	public GoodsDetail.Bid getBid(int position) {
		return bids.get(position);
	}

	@Override
	public boolean parseItems(JSONObject json, String body) {
		JSONArray array = json == null ? null : json.optJSONArray("items");
		// No JSON or no items array fails the page; an empty array succeeds with nothing added.
		if (array == null) {
			return false;
		}
		// Rows are appended after those of earlier pages; only clearItems empties the list.
		for (int i = 0; i < array.length(); i++) {
			GoodsDetail.Bid bid = new GoodsDetail.Bid();
			bid.parse(array.optJSONObject(i));
			bids.add(bid);
		}
		return true;
	}

	@Override
	protected void clearItems() {
		bids.clear();
	}

	@Override
	protected String getUrl() {
		return ApiRequest.baseUrl + "/bid/list_bids";
	}

	@Override
	protected NamePairsList buildParams() {
		NamePairsList params = new NamePairsList();
		params.add("game", gameId == null ? "" : gameId);
		params.add("type", String.valueOf(type));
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
