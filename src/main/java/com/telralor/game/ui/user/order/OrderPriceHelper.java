/*
 * Fills the random-discount row of an order detail, using the order alone.
 */
package com.telralor.game.ui.user.order;

import android.support.v4.app.Fragment;
import android.view.View;

import com.telralor.game.data.order.OrderInfo;
import com.telralor.game.dd.R;
import com.telralor.game.ui.user.player.OrderRoleBinder;
import com.telralor.game.utils.IntParser;

import org.json.JSONObject;

/** The random discount row of the order prices. */
public class OrderPriceHelper {

	public static void bind(Fragment fragment, JSONObject json, View root, OrderInfo order) {
		// When randomDiscount is not above zero, the row gets empty text. Otherwise a minus sign
		// precedes the amount formatted by IntParser.
		OrderRoleBinder.showText(root, R.id.orderdetail_random_discount,
				order.randomDiscount > 0 ? "随机立减: -" + IntParser.format(order.randomDiscount, true) : "");
	}
}
