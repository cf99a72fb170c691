/*
 * Keeps the DD offer rows of one search and loads the items of a single offer on demand.
 * buildParams sends the extra name pairs, the game, the keyword, the sort code and, when set, the
 * seller filter as an uncached POST to the list URL. parseItems turns each entry of the answer's
 * "items" into a DD row appended to rows, which getCount and getItem read. fetchDetail posts one
 * offer's dbno with the same extra pairs to a separate detail URL and fills that offer in place.
 */
package com.telralor.game.master.search;

import com.telralor.game.chongnengbase.JsonFields;
import com.telralor.game.chongnengbase.ext_basic.NamePairsList;
import com.telralor.game.master.game.category.GameCategory;
import com.telralor.game.master.goods.GoodsDetail;
import com.telralor.game.net.ApiRequest;
import com.telralor.game.ui.goodslist.GoodsListBase;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The DD offers that match a custom order (a keyword and the chosen item ids), in one sort order;
 * the items of one offer are fetched when it is opened.
 */
public class SearchRequest extends GoodsListBase {
	private final String sortCode;
	private final String keyword;
	private String sellerFilter = "";
	/**
	 * Rows accumulate across parsed answers until clearItems empties them.
	 */
	private final ArrayList<GoodsDetail.GoodsItemDetail> rows = new ArrayList<GoodsDetail.GoodsItemDetail>();

	/**
	 * isActive defaults to true, so fetchDetail's answer is delivered unless a subclass reports
	 * its host gone.
	 */
	public abstract static class ResultCallback {
		public boolean isActive() {
			return true;
		}

		public abstract void onResult(Object item, boolean ok, String err);
	}

	public SearchRequest(String sortCode, String keyword) {
		this.sortCode = sortCode;
		// A null keyword becomes empty, so buildParams always sends a keyword param.
		this.keyword = keyword == null ? "" : keyword;
	}

	public void setSellerFilter(String filter) {
		// Null or empty clears the filter, and buildParams then leaves seller_name out.
		sellerFilter = filter == null ? "" : filter;
	}

	public void setNamePairs(NamePairsList pairs) {
		setExtraParams(pairs);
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
			JSONObject row = items.optJSONObject(i);
			GoodsDetail.GoodsItemDetail item = new GoodsDetail.GoodsItemDetail();
			// Every row is tagged as a DD custom-time item before parse fills it; match_count
			// falls back to 0 when missing.
			item.saleType = GameCategory.SaleType.SaleType_DD;
			item.type = GoodsDetail.Type.CustomEquip_Time;
			item.parse(row);
			item.matchCount = JsonFields.getInt(row, "match_count", 0);
			rows.add(item);
		}
		// True whenever the array exists, even when empty: {"items":[]} adds nothing and still
		// returns true, while null json or no array gives false.
		return items != null;
	}

	/** Loads the items of one offer into it (its detail status becomes 1). */
	public void fetchDetail(final GoodsDetail.GoodsItemDetail detail, final ResultCallback callback) {
		NamePairsList params = new NamePairsList();
		params.add("dbno", detail.dbno);
		if (extraParams != null) {
			params.addAll(extraParams);
		}
		// Method 1 makes this a POST; the answer is dropped while callback.isActive() is false.
		new ApiRequest(ApiRequest.baseUrl + "/custom/get_match_detail", 1).post(params, new ApiRequest.ApiCallback() {
			@Override
			public boolean isActive() {
				return callback.isActive();
			}

			@Override
			public void onResult(Object tag, String url, JSONObject json, boolean ok) {
				if (ok) {
					JSONArray items = json.optJSONArray("dditems");
					for (int i = 0; items != null && i < items.length(); i++) {
						JSONObject row = items.optJSONObject(i);
						GoodsDetail.GoodsItemDetail.Item item = new GoodsDetail.GoodsItemDetail.Item();
						item.id = JsonFields.getString(row, "pid", "");
						item.name = JsonFields.getString(row, "pid_title", "");
						item.price = JsonFields.getString(row, "price", "");
						item.unit = JsonFields.getString(row, "unit_name", "");
						item.finishTime = JsonFields.getString(row, "finish", "");
						// Flags are true only for the string "1"; a missing field reads as "0", so
						// false.
						item.customQuantity = JsonFields.getString(row, "is_multi_qty", "0").equals("1");
						item.hasResultFee = JsonFields.getString(row, "isprobability", "0").equals("1");
						item.resultPrice = JsonFields.getString(row, "gl_success_price", "");
						item.laborFee = JsonFields.getString(row, "gl_fail_price", "");
						item.minNum = JsonFields.getString(row, "minqty", "");
						item.maxNum = JsonFields.getString(row, "maxqty", "");
						detail.addItem(item);
					}
					// The status becomes 1 only on success; a failed request adds no items and
					// leaves the status as it was.
					detail.detailStatus = 1;
				}
				// The callback gets the same detail object either way; on failure the error is the
				// server's msg or the fallback text.
				callback.onResult(detail, ok, ok ? "" : ApiRequest.getErrorMessage(json, url, "加载失败"));
			}
		});
	}

	@Override
	protected void clearItems() {
		rows.clear();
	}

	@Override
	protected String getUrl() {
		return ApiRequest.baseUrl + "/PlacingOrder/get_match_detail";
	}

	@Override
	protected NamePairsList buildParams() {
		NamePairsList params = new NamePairsList();
		if (extraParams != null) {
			params.addAll(extraParams);
		}
		params.add("game", gameId);
		params.add("keyword", keyword);
		params.add("sorttype", sortCode);
		if (sellerFilter.length() > 0) {
			params.add("seller_name", sellerFilter);
		}
		return params;
	}

	@Override
	protected int getMethod() {
		return MODE_POST;
	}

	@Override
	protected boolean shouldCache() {
		return false;
	}
}
