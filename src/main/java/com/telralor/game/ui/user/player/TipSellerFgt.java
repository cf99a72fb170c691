/*
 * Fills OrderFormFgt's steps for a tip: setOrder must run before the view is made, because
 * infoText reads the order, and the amount is posted to /order/tip_seller.
 */
package com.telralor.game.ui.user.player;

import com.telralor.game.core.AdjustPriceRequest;
import com.telralor.game.data.order.OrderInfo;
import com.telralor.game.master.net.HttpClient;
import com.telralor.game.net.ApiRequest;
import com.telralor.game.utils.IntParser;

/** A tip for the seller of an order, paid from the balance. */
public class TipSellerFgt extends OrderFormFgt {
	private OrderInfo order;
	private HttpClient.ResultCallback callback;

	public TipSellerFgt() {
		super("打赏卖家", "打赏金额(元)");
	}

	public void setOrder(OrderInfo order, HttpClient.ResultCallback callback) {
		this.order = order;
		this.callback = callback;
	}

	@Override
	protected String infoText() {
		return "订单号: " + order.orderNo + "\n卖家: " + order.seller;
	}

	@Override
	protected String checkInput(String input) {
		return IntParser.toDouble(input) <= 0 ? "请输入打赏金额" : null;
	}

	@Override
	protected AdjustPriceRequest createRequest(String input) {
		AdjustPriceRequest request = new AdjustPriceRequest(ApiRequest.baseUrl + "/order/tip_seller", true, 1);
		request.addParam("orderno", order.orderNo);
		request.addParam("amount", IntParser.format(input, false));
		return request;
	}

	@Override
	protected void onResult(int resultCode, String message) {
		// Success, code 1, leaves the screen; the callback gets every result, so it must be set.
		if (resultCode == 1) {
			getActivity().onBackPressed();
		}
		callback.onResult(resultCode, message);
	}
}
