/*
 * Writes the receiving role into player_info: the role name, region and server, or a prompt to
 * create a role when there is no order or no role name.
 */
package com.telralor.game.ui.user.player;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.telralor.game.buyer.OrderInfo;
import com.telralor.game.dd.R;
import com.telralor.game.master.game.category.GameCategory;

/** Shows the buyer's game role of an order being placed (R.id.player_info). */
public class PlayerInfoHelper {
	public static void bind(Fragment fragment, View root, GameCategory category, OrderInfo order) {
		// root must hold player_info, because the view is used without a null check.
		TextView view = (TextView) root.findViewById(R.id.player_info);
		if (order == null || order.roleName == null) {
			view.setText("收货角色: 无 (请先创建角色)");
		} else {
			view.setText("收货角色: " + order.roleName + "  " + order.region + " " + order.server);
		}
	}
}
