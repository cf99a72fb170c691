/*
 * Binds the game snapshot row inside a given layout: bind shows or hides it and wires a tap that
 * opens SnapshotFragment in a CommonFragmentActivity, passing the order number under the extra
 * "OrderNoKey".
 */
package com.telralor.game.ui.user.order.gamesnap;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.LinearLayout;

import com.telralor.game.CommonFragmentActivity;
import com.telralor.game.data.order.OrderInfo;
import com.telralor.game.dd.R;
import com.telralor.game.ui.main.snapshot.SnapshotFragment;

/** The game snapshot row of a DD order: only the uploading side opens the snapshot screen. */
public class GameSnapHelper {
	private final Fragment fragment;
	private final LinearLayout layout;
	private final OrderInfo order;

	public GameSnapHelper(Fragment fragment, LinearLayout layout, OrderInfo order) {
		this.fragment = fragment;
		this.layout = layout;
		this.order = order;
	}

	public void bind(boolean upload) {
		View row = layout.findViewById(R.id.order_game_snap);
		// Layouts without the row are left as they are, so bind can be called on any order layout.
		if (row == null) {
			return;
		}
		row.setVisibility(upload ? View.VISIBLE : View.GONE);
		// The listener is set even when the row is hidden; a GONE view takes no taps.
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = CommonFragmentActivity.createIntent(fragment.getActivity(), SnapshotFragment.class.getName());
				intent.putExtra("OrderNoKey", order.orderNo);
				fragment.startActivity(intent);
			}
		});
	}
}
