/*
 * Fills OrderFormFgt's steps: the info is the order number, blank input is refused, and the
 * trimmed text is posted to /order/send_msg with the order number and with mode as role.
 */
package com.telralor.game.ui.user.player;

import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.core.AdjustPriceRequest;
import com.telralor.game.data.order.OrderInfo;
import com.telralor.game.net.ApiRequest;

/** A message about an order to its other party (mode 1: from the player). */
public class SendMsgFgt extends OrderFormFgt {
	private final int mode;
	private final OrderInfo order;

	public SendMsgFgt(int mode, OrderInfo order) {
		super("发送消息", "消息内容");
		this.mode = mode;
		this.order = order;
	}

	@Override
	protected String infoText() {
		return "订单号: " + order.orderNo;
	}

	@Override
	protected String checkInput(String input) {
		return input.trim().length() == 0 ? "请输入消息内容" : null;
	}

	@Override
	protected AdjustPriceRequest createRequest(String input) {
		AdjustPriceRequest request = new AdjustPriceRequest(ApiRequest.baseUrl + "/order/send_msg", true, 1);
		request.addParam("orderno", order.orderNo);
		request.addParam("msg", input.trim());
		request.addParam("role", String.valueOf(mode));
		return request;
	}

	@Override
	protected void onResult(int resultCode, String message) {
		// resultCode 1 counts as sent, so the screen toasts and closes; any other code toasts the
		// message given with it.
		ToastUtil.show(getActivity(), resultCode == 1 ? "消息已发送" : message);
		if (resultCode == 1) {
			getActivity().onBackPressed();
		}
	}
}
