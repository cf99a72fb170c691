package com.telralor.game.ui.user.seller.sellgoods;

import android.view.View;
import android.widget.EditText;

import com.telralor.game.dd.R;

/** The accept-time (接单时间) option: the daily hours, as "HH:mm", in which orders are taken. */
public class AcceptTimeHelper extends OptionHelper {
	private final EditText start;
	private final EditText end;

	public AcceptTimeHelper(View root) {
		super(root, R.id.accept_time_row, R.id.accept_time_check, R.id.accept_time_panel);
		start = (EditText) root.findViewById(R.id.accept_start);
		end = (EditText) root.findViewById(R.id.accept_end);
	}

	public void setTime(String startTime, String endTime) {
		start.setText(startTime);
		end.setText(endTime);
	}

	/** Two different times of day. */
	public boolean isValid() {
		String from = start.getText().toString();
		String to = end.getText().toString();
		// Two-digit hour 00–23 and minute 00–59. E.g. 09:30 passes, but 9:30 and 24:00 do not.
		String hhmm = "([01]\\d|2[0-3]):[0-5]\\d";
		// Equal times are rejected. An end before the start passes, e.g. 22:00 to 02:00.
		return from.matches(hhmm) && to.matches(hhmm) && !from.equals(to);
	}

	/** The start time; "" when the option is off. */
	public String getStartTime() {
		return isChecked() ? start.getText().toString() : "";
	}

	/**
	 * Like the start time, this is "" when the option is off.
	 */
	public String getEndTime() {
		return isChecked() ? end.getText().toString() : "";
	}
}
