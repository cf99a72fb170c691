/*
 * Shows the order number and a reason box, and on submit posts the order number and trimmed reason
 * to /order/apply_refund. setData must run before the view is made, because onCreateContentView
 * reads order and mode. When the reply comes it toasts the outcome, leaves the screen on success
 * and hands the result to the callback either way.
 */
package com.telralor.game.ui.user.player;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.data.order.OrderInfo;
import com.telralor.game.dd.R;
import com.telralor.game.net.ApiRequest;
import com.telralor.game.roots.FragmentRoot;
import com.telralor.game.ui.main.ActionBarHelper;

import org.json.JSONObject;

/** Applies for a refund of an order with a reason (for a seller, declining the order). */
public class ApplyRefundFgt extends FragmentRoot {
	public interface ApplyRefundCallback {
		void onResult(boolean ok);
	}

	private ApplyRefundCallback callback;
	private OrderInfo order;
	private int mode;

	/**
	 * Returns this so the call can be chained onto the constructor when the fragment is opened.
	 */
	public ApplyRefundFgt setData(ApplyRefundCallback callback, OrderInfo order, int mode) {
		this.callback = callback;
		this.order = order;
		this.mode = mode;
		return this;
	}

	@Override
	protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View root = inflater.inflate(R.layout.apply_refund_fgt, container, false);
		ActionBarHelper bar = new ActionBarHelper(getActivity());
		bar.init();
		// mode only picks the title; the request is the same for every mode.
		bar.setTitle(mode == 2 ? "拒绝接单" : "申请退款");
		((TextView) root.findViewById(R.id.refund_order)).setText("订单号: " + order.orderNo);
		root.findViewById(R.id.refund_submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String reason = ((EditText) root.findViewById(R.id.refund_reason)).getText().toString().trim();
				// A blank or whitespace-only reason is refused with a toast and nothing is sent.
				if (reason.length() == 0) {
					ToastUtil.show(getActivity(), "请填写退款原因");
					return;
				}
				ApiRequest request = new ApiRequest(ApiRequest.baseUrl + "/order/apply_refund", 1);
				request.addParam("orderno", order.orderNo);
				request.addParam("reason", reason);
				request.send(new ApiRequest.ApiCallback() {
					@Override
					public boolean isActive() {
						// Ties the request to this fragment's own active state.
						return ApplyRefundFgt.this.isActive();
					}

					@Override
					public void onResult(Object tag, String url, JSONObject json, boolean ok) {
						ToastUtil.show(getActivity(), ok ? "已申请退款" : ApiRequest.getErrorMessage(json, url, "申请失败"));
						if (ok) {
							getActivity().onBackPressed();
						}
						// The callback is optional and hears failures too, with false.
						if (callback != null) {
							callback.onResult(ok);
						}
					}
				});
			}
		});
		return root;
	}
}
