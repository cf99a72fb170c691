/*
 * Asks the buyer to confirm in a dialog shown at an anchor view. On confirm, it posts the order
 * number to the DD confirm endpoint and reports the outcome to the listener. The listener's
 * isActive is handed on to the request.
 */
package com.telralor.game.ui.user.order;

import android.view.View;

import com.telralor.game.data.order.OrderInfo;
import com.telralor.game.net.ApiRequest;
import com.telralor.game.ui.common.ConfirmDialog;

import org.json.JSONObject;

/** The buyer's confirmation that a finished DD order is accepted. */
public class DdConfirmHelper {
	public interface DdConfirmListener {
		boolean isActive();

		void onResult(boolean ok);
	}

	public static void confirm(View anchor, final OrderInfo order, final DdConfirmListener listener) {
		// Nothing is sent until the user confirms in the dialog.
		new ConfirmDialog(anchor.getContext(), "确认代练结果?", new ConfirmDialog.ConfirmDialogListener() {
			@Override
			public void onConfirm() {
				ApiRequest request = new ApiRequest(ApiRequest.baseUrl + "/order/dd_confirm", 1);
				request.addParam("orderno", order.orderNo);
				request.send(new ApiRequest.ApiCallback() {
					@Override
					public boolean isActive() {
						return listener.isActive();
					}

					@Override
					public void onResult(Object tag, String url, JSONObject json, boolean ok) {
						if (ok) {
							// Marks the order received locally only on success, so the caller's
							// OrderInfo reflects the confirmation without a reload.
							order.receiveStatus = 1;
						}
						// The listener hears both success and failure.
						listener.onResult(ok);
					}
				});
			}

			@Override
			public void onCancel() {
			}
		}).show(anchor);
	}
}
