/*
 * Keeps a map of goods details by dbno, filled only by successful requestGoodsDetail answers. The
 * getters read the map and never fetch.
 */
package com.telralor.game.core.goods;

import com.telralor.game.master.goods.GoodsDetail;
import com.telralor.game.net.ApiRequest;

import org.json.JSONObject;

import java.util.HashMap;

/** The goods details behind orders, fetched once each and kept. */
public class OrderService {
	private final HashMap<String, GoodsDetail> details = new HashMap<String, GoodsDetail>();

	/** 1 when the goods detail is here. */
	public int getDownloadState(String dbno) {
		return details.containsKey(dbno) ? 1 : 0;
	}

	public GoodsDetail getGoodsDetail(String dbno) {
		return details.get(dbno);
	}

	/**
	 * Fetches every time, even when a detail is already kept. A new answer replaces the old one.
	 */
	public void requestGoodsDetail(final String dbno, final ApiRequest.ApiCallback callback) {
		ApiRequest request = new ApiRequest(ApiRequest.baseUrl + "/product/detail", 0);
		request.addParam("dbno", dbno);
		request.send(new ApiRequest.ApiCallback() {
			@Override
			public boolean isActive() {
				return callback.isActive();
			}

			@Override
			public void onResult(Object tag, String url, JSONObject json, boolean ok) {
				// A failed answer stores nothing, so getDownloadState stays 0 and a later call
				// tries again. The caller hears the result either way, after any store.
				if (ok) {
					GoodsDetail detail = new GoodsDetail();
					detail.parse(json);
					details.put(dbno, detail);
				}
				callback.onResult(tag, url, json, ok);
			}
		});
	}
}
