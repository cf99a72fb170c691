/*
 * Fetches the coupons a user can apply to a purchase, keeps them as CouponItem objects with their
 * discount price, and reports the outcome. Callers set the buy price, the mode, and either the
 * order or the seckill product, then call load or requestCoupons. The request carries the buy
 * price, plus game, category and dbno taken from whichever product the mode selects. A successful
 * response replaces the cached list, and later load calls reuse that list without asking the
 * server again. Each result goes first to the callback and then to the listener, and each is told
 * only while it reports itself active.
 */
package com.telralor.game.ui.buy;

import com.telralor.game.account2.Coupon;
import com.telralor.game.chongnengbase.JsonFields;
import com.telralor.game.data.goods.GoodsBase;
import com.telralor.game.net.ApiRequest;
import com.telralor.game.roots.FragmentRoot;
import com.telralor.game.ui.goodslist.GoodsListListener;
import com.telralor.game.ui.seckillaction.SeckillProduct;
import com.telralor.game.utils.IntParser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CouponLoader {
	
	/**
	 * When mode equals this, requestCoupons reads game, category and dbno from seckillProduct. Any
	 * other mode, including the default 0, reads them from order, so the matching object must be
	 * set before the request.
	 */
	public static final int MODE_SECKILL = 1;
	
	public static interface CouponCallback {
		public void onResult(boolean isSuccess, String msg);
		public boolean isActive();
	}
	
	public static class CouponItem extends Coupon {
		public float discountPrice;
	}
	
	GoodsBase	order;
	FragmentRoot fragment;
	private SeckillProduct seckillProduct;
	
	private int mode;
	private CouponCallback 		callback;
	private GoodsListListener listener;
	/**
	 * Null until a response parses successfully; while it is non-null, load reports it instead of
	 * sending a request.
	 */
	public ArrayList<CouponItem> 	coupons;
	
	float buyPrice = 0;

	public void setSeckillProduct(SeckillProduct seckillProduct) {
		this.seckillProduct = seckillProduct;
	}
	
	public void setMode(int mode) {
		this.mode = mode;
	}
	
	public CouponLoader(FragmentRoot fragment) {
		this.fragment = fragment;
	}
	
	public void setCallback(CouponCallback cb) {
		this.callback = cb;
	}
	
	/** Also told each time the coupons have loaded (load). */
	public void setListener(GoodsListListener listener) {
		this.listener = listener;
	}

	/** Keeps only the coupons of those ids. */
	public void setCouponIds(String[] ids) {
		// If either is null nothing changes. Kept coupons stay in their list order: coupons A, B,
		// C filtered by ids {"C", "A"} leave A, C.
		if (coupons == null || ids == null) {
			return;
		}
		ArrayList<CouponItem> kept = new ArrayList<CouponItem>();
		for (CouponItem c : coupons) {
			if (java.util.Arrays.asList(ids).contains(c.userCouponId)) {
				kept.add(c);
			}
		}
		coupons = kept;
	}

	/** Tells the listener about the coupons, requesting them first unless they are here. */
	public void load(boolean init) {
		// A cached list reaches only the listener; the callback hears only from a request.
		if (coupons != null) {
			notifyListener(true);
		} else {
			requestCoupons();
		}
	}

	private void notifyListener(boolean ok) {
		if (listener != null && listener.isActive()) {
			listener.onLoaded(this, ok);
		}
	}

	public void setBuyPrice(float price) {
		this.buyPrice = price;
	}
	
	public void setOrder(GoodsBase order) {
		this.order = order;
	}
	
	public int couponCount() {
		return this.coupons == null ? 0 : this.coupons.size();
	}
	
	public CouponItem getCoupon(int i) {
		if (i >= 0 && i < this.couponCount()) {
			return this.coupons.get(i);
		}
		return null;
	}
	
	public CouponItem findCoupon(String couponid) {
		int cnt = this.couponCount();
		for (int i = 0; i < cnt; i++) {
			CouponItem couponItem = this.coupons.get(i);
			if (couponItem.userCouponId.equals(couponid)) {
				return couponItem;
			}
		}
		return null;
	}
	
	private void notifyFailure(String msg) {
		if (callback != null && callback.isActive()) {
			callback.onResult(false, msg);
		}
		notifyListener(false);
	}
	
	private void notifySuccess() {
		if (callback != null && callback.isActive()) {
			callback.onResult(true, "");
		}
		notifyListener(true);
	}
	
	private void handleResponse(JSONObject response) {
		// A parse failure is reported with an empty message; a failed request passes the server's
		// message instead.
		if (!parseCoupons(response)) {
			this.notifyFailure("");
		} else {
			notifySuccess();
		}
	}

	/**
	 * The coupon list is replaced only after isSuccess passes; a JSON error midway leaves a
	 * partial list and reports failure.
	 */
	boolean parseCoupons(JSONObject json) {
		boolean success = false;
		try {
			success = ApiRequest.isSuccess(json);
			if (!success) return false;
			
			this.coupons = new ArrayList<CouponItem>();
			JSONArray items = json.getJSONArray("items");
			for (int i = 0; i < items.length(); i++) {
				JSONObject item = (JSONObject) items.get(i);
				CouponItem coupon = new CouponItem();
				coupon.parse(item);
				coupon.discountPrice = JsonFields.getFloat(item, "discount_price");
				this.coupons.add(coupon);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
			success = false;
		}
		return success;
	}
	
	public void requestCoupons() {
		String url = String.format("%s/Coupon/get_available_CouponsInfo", ApiRequest.baseUrl);
		ApiRequest api = new ApiRequest(url, 1);
		api.addParam("buyprice", IntParser.format(buyPrice, false));

		if(mode == MODE_SECKILL){
			api.addParam("game", seckillProduct.game);
			api.addParam("category", seckillProduct.category);
			api.addParam("dbno", seckillProduct.dbno);
		}else{
			api.addParam("game", order.gameId);
			api.addParam("category", order.category);
			api.addParam("dbno", order.dbno);
		}
		api.send(new ApiRequest.ApiCallback() {
			
			@Override
			public boolean isActive() {
				// The request's liveness follows the fragment that owns this loader.
				return fragment.isActive();
			}
			
			@Override
			public void onResult(Object tag, String url, JSONObject json, boolean isOk) {
				if (isOk) {
					handleResponse(json);
				} else {
					// A failed request forwards the message ApiRequest extracts from the response
					// to the callback and then the listener.
					notifyFailure(ApiRequest.getErrorMessage(json, url, ""));
				}
			}
		});
	}
	
	/**
	 * Joins with commas and no spaces: {"a", "b"} gives "a,b", and null or empty input gives "". A
	 * null element becomes "null" through the string concatenation.
	 */
	public String join(String[] pieces) {
		if (pieces == null || pieces.length == 0) {
			return "";
		}
		StringBuffer merged = new StringBuffer();
		for (int i = 0; i < pieces.length; i++) {
			if (i != 0) {
				merged.append(',');
			}
			merged.append(pieces[i] + "");
		}
		return merged.toString();
	}
}
