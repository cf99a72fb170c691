/*
 * getMenuItems works out which actions the viewer's role and the order's state allow, and it keeps
 * that order in a static field. show lists the actions in a dialog and acts on the kept order, so
 * getMenuItems must be called before show, and show uses the order from the latest getMenuItems
 * call. sellerScreen turns a seller's pick into its screen, which opens over the fragment in
 * R.id.content.
 */
package com.telralor.game.ui.user.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.telralor.game.GameApp;
import com.telralor.game.core.callback.OnActionListener;
import com.telralor.game.data.order.OrderInfo;
import com.telralor.game.dd.R;
import com.telralor.game.ui.user.seller.ordermage.DistributeOrderToStudioMemberFgt;
import com.telralor.game.ui.user.seller.ordermage.OrderDiscountMoneyFgt;
import com.telralor.game.ui.user.seller.ordermage.RequireOrderAddMoneyFgt;
import com.telralor.game.ui.user.seller.ordermage.SubcontractOrderFgt;
import com.telralor.game.util.FragmentNavigator;

import java.util.ArrayList;
import java.util.List;

/**
 * The "more" menu of an order detail: what the viewer may do with the order now. A seller's pick
 * opens its screen over the detail; every pick reaches the listener.
 */
public class OrderMoreMenu {
	/**
	 * These labels are both the dialog text and the keys that sellerScreen matches with equals.
	 */
	public static final String DISCOUNT = "订单优惠";
	public static final String ADD_MONEY = "要求加价";
	public static final String DISTRIBUTE = "分派订单";
	public static final String SUBCONTRACT = "转包订单";
	public static final String CANCEL_SUBCONTRACT = "取消转包";
	public static final String DELETE = "删除订单";
	public static final String TIP = "打赏卖家";
	public static final String MESSAGE = "发送消息";

	public interface MenuListener {
		/**
		 * By default a pick does nothing and the role is the player's, so a listener that
		 * overrides neither method opens no seller screen.
		 */
		default void onItemSelected(String action, int index) {
		}

		default OrderInfo.OrderRole getOrderUserType() {
			return OrderInfo.OrderRole.EnOrderRole_Play;
		}
	}

	/** The order the last menu was made for. */
	private static OrderInfo menuOrder;

	public static List<String> getMenuItems(OrderInfo order) {
		return getMenuItems(OrderInfo.OrderRole.EnOrderRole_Play, order);
	}

	public static List<String> getMenuItems(OrderInfo.OrderRole role, OrderInfo order) {
		menuOrder = order;
		List<String> items = new ArrayList<String>();
		// Player: tip and message on paid or in-progress orders, delete on unpaid or completed
		// ones, and nothing in other states.
		if (role == OrderInfo.OrderRole.EnOrderRole_Play) {
			if (order.state == OrderInfo.STATE_PAID || order.state == OrderInfo.STATE_IN_PROGRESS) {
				items.add(TIP);
				items.add(MESSAGE);
			} else if (order.state == OrderInfo.STATE_UNPAID || order.state == OrderInfo.STATE_COMPLETED) {
				items.add(DELETE);
			}
			return items;
		}
		// Any other role gets actions only for a paid order. Example: saleType 1, owner-normal
		// identity and studio role 1 give 订单优惠, 要求加价, 分派订单, 转包订单.
		if (order.state != OrderInfo.STATE_PAID) {
			return items;
		}
		items.add(DISCOUNT);
		if (order.saleType == 1) {
			items.add(ADD_MONEY);
		}
		if (order.identity == OrderInfo.IdentityType.EnIdentity_Owner_Normal) {
			// Distributing is offered only when the user's studio role is 1; subcontracting is
			// offered to any owner-normal identity.
			if (GameApp.getUserManager(null).getUserInfo().getRoleInStudio() == 1) {
				items.add(DISTRIBUTE);
			}
			items.add(SUBCONTRACT);
		} else if (order.identity == OrderInfo.IdentityType.EnIdentity_Owner_Subcontract_Normal) {
			items.add(CANCEL_SUBCONTRACT);
		}
		return items;
	}

	public static void show(final Activity activity, View anchor, final List<String> items, final MenuListener listener) {
		// The order is read once, when the dialog is built, so a later getMenuItems call does not
		// change what this dialog acts on.
		final OrderInfo order = menuOrder;
		new AlertDialog.Builder(activity).setItems(items.toArray(new String[0]), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String action = items.get(which);
				listener.onItemSelected(action, which);
				if (listener.getOrderUserType() == OrderInfo.OrderRole.EnOrderRole_Seller) {
					// The activity must be a FragmentActivity, and the screen opens over the
					// fragment currently in R.id.content.
					Fragment top = ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.content);
					FragmentNavigator.open(top, sellerScreen(action, order, top), 0, false);
				}
			}
		}).show();
	}

	private static Fragment sellerScreen(String action, OrderInfo order, Fragment detail) {
		// Only the discount and add-money screens get the detail as their listener, and only if it
		// implements OnActionListener.
		OnActionListener reload = detail instanceof OnActionListener ? (OnActionListener) detail : null;
		if (action.equals(DISCOUNT)) {
			OrderDiscountMoneyFgt discount = new OrderDiscountMoneyFgt(order);
			discount.setOnActionListener(reload);
			return discount;
		} else if (action.equals(ADD_MONEY)) {
			RequireOrderAddMoneyFgt addMoney = new RequireOrderAddMoneyFgt(order);
			addMoney.setOnActionListener(reload);
			return addMoney;
		} else if (action.equals(DISTRIBUTE)) {
			return new DistributeOrderToStudioMemberFgt(order);
		}
		// Every other action, CANCEL_SUBCONTRACT included, opens the subcontract screen.
		return new SubcontractOrderFgt(order);
	}
}
