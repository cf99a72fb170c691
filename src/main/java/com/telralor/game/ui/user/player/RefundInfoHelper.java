/*
 * bind shows the refund state text, then updateButtons decides whether the apply button shows; a
 * tap on it opens ApplyRefundFgt with this helper's callback, order and mode.
 */
package com.telralor.game.ui.user.player;

import android.support.v4.app.Fragment;
import android.view.View;

import com.telralor.game.data.order.OrderInfo;
import com.telralor.game.dd.R;
import com.telralor.game.util.FragmentNavigator;

/**
 * The refund part of an order's detail: its refund state, and for the player (mode 1) the button
 * that applies for a refund while the order allows it.
 */
public class RefundInfoHelper {
	private final int mode;
	private final Fragment fragment;
	private final View root;
	private final OrderInfo order;
	private final ApplyRefundFgt.ApplyRefundCallback callback;

	public RefundInfoHelper(int mode, Fragment fragment, View root, OrderInfo order, ApplyRefundFgt.ApplyRefundCallback callback) {
		this.mode = mode;
		this.fragment = fragment;
		this.root = root;
		this.order = order;
		this.callback = callback;
	}

	public static String getRefundText(int refundState) {
		// Maps refundState to a name by index; a negative or too large index gives an empty text,
		// which hides the view.
		return refundState >= 0 && refundState < OrderInfo.REFUND_STATE_NAMES.length ? "退款: " + OrderInfo.REFUND_STATE_NAMES[refundState] : "";
	}

	public void bind() {
		// The refund text appears while the shop or the player has not accepted, or once any
		// refund state is set.
		boolean refunding = order.state == OrderInfo.STATE_SHOP_UNACCEPTED || order.state == OrderInfo.STATE_PLAYER_UNACCEPTED
				|| order.refundState != OrderInfo.REFUND_NONE;
		OrderRoleBinder.showText(root, R.id.refund_info, refunding ? getRefundText(order.refundState) : "");
		updateButtons();
	}

	public void updateButtons() {
		View apply = root.findViewById(R.id.refund_apply_btn);
		if (apply == null) {
			return;
		}
		// Besides mode 1 and allowRefund 1, the order must have no refund yet and be neither
		// unpaid nor completed.
		boolean canApply = mode == 1 && order.allowRefund == 1 && order.refundState == OrderInfo.REFUND_NONE
				&& order.state != OrderInfo.STATE_UNPAID && order.state != OrderInfo.STATE_COMPLETED;
		apply.setVisibility(canApply ? View.VISIBLE : View.GONE);
		// The listener is set even when the button is hidden; calling updateButtons again works
		// out visibility from the current order fields.
		apply.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FragmentNavigator.open(fragment, new ApplyRefundFgt().setData(callback, order, mode), 0, false);
			}
		});
	}
}
