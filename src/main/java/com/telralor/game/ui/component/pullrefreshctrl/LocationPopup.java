/*
 * Popup that shows a location and a time string and offers a delete control. The constructor only
 * stores the strings and listener; createView puts them into the inflated views and wires the
 * control.
 */
package com.telralor.game.ui.component.pullrefreshctrl;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telralor.game.dd.R;
import com.telralor.game.ui.component.BasePopupWindow;

public class LocationPopup extends BasePopupWindow {

	public interface LocationPopupListener {
		public void onDeleteLocation();
		public void onDismiss();
	}
	
	private LocationPopupListener listener;
	private String time;
	private String location;
	
	public LocationPopup(Context context, String location, String time, LocationPopupListener l) {
		super(context);
		this.listener = l;
		this.location = location;
		this.time = time;
	}

	@Override
	protected View createView(LayoutInflater inflater) {
		View view = inflater.inflate(R.layout.look_trading_location_popwnd, null, false);
		ImageView iv_deleteLocation = (ImageView) view.findViewById(R.id.iv_deleteLocation);
		iv_deleteLocation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup closes before onDeleteLocation runs, and a null listener just skips
				// the callback.
				close();
				if (listener != null) {
					listener.onDeleteLocation();
				}
			}
		});
		TextView tv_tradingTime = (TextView) view.findViewById(R.id.tv_tradingTime);
		TextView tv_tradingLocation = (TextView) view.findViewById(R.id.tv_tradingLocation);
		// Texts come from the constructor's arguments, so they are fixed for this popup's life.
		tv_tradingLocation.setText(location);
		tv_tradingTime.setText(time);
		return view;
	}

}
