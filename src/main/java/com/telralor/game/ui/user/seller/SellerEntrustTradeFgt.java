/*
 * Shows a page that names an order and, when the submit button is tapped, posts the order number
 * to /order/entrust_trade. setData must be called before the view is created, because
 * onCreateContentView reads the order at once. The result is shown as a toast and passed on to the
 * listener, if one was set.
 */
package com.telralor.game.ui.user.seller;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.data.order.OrderInfo;
import com.telralor.game.dd.R;
import com.telralor.game.net.ApiRequest;
import com.telralor.game.roots.FragmentRoot;
import com.telralor.game.ui.main.ActionBarHelper;

import org.json.JSONObject;

/** Hands the trade of an order to the platform (委托交易); the listener hears whether it took. */
public class SellerEntrustTradeFgt extends FragmentRoot {
	public interface SellerEntrustTradeListener {
		void onSellerEntrustTrade(boolean ok);
	}

	private OrderInfo order;
	/**
	 * When true, the page says the platform completes delivery (交付); when false, it says the
	 * platform completes receipt (收货).
	 */
	private boolean sellerSide;
	private SellerEntrustTradeListener listener;

	public void setData(OrderInfo order, boolean sellerSide, SellerEntrustTradeListener listener) {
		this.order = order;
		this.sellerSide = sellerSide;
		this.listener = listener;
	}

	@Override
	protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.entrust_trade_fgt, container, false);
		ActionBarHelper bar = new ActionBarHelper(getActivity());
		bar.init();
		bar.setTitle("委托交易");
		((TextView) root.findViewById(R.id.entrust_order)).setText("订单号: " + order.orderNo
				+ (sellerSide ? "\n由平台代为完成交付" : "\n由平台代为完成收货"));
		root.findViewById(R.id.entrust_submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ApiRequest request = new ApiRequest(ApiRequest.baseUrl + "/order/entrust_trade", 1);
				request.addParam("orderno", order.orderNo);
				request.send(new ApiRequest.ApiCallback() {
					@Override
					public boolean isActive() {
						// Ties the request's life to the fragment's own isActive.
						return SellerEntrustTradeFgt.this.isActive();
					}

					@Override
					public void onResult(Object tag, String url, JSONObject json, boolean ok) {
						// On failure the error text comes from getErrorMessage, with 委托失败 passed
						// as its fallback.
						ToastUtil.show(getActivity(), ok ? "已委托交易" : ApiRequest.getErrorMessage(json, url, "委托失败"));
						// A null listener is allowed; the toast still shows.
						if (listener != null) {
							listener.onSellerEntrustTrade(ok);
						}
					}
				});
			}
		});
		return root;
	}
}
