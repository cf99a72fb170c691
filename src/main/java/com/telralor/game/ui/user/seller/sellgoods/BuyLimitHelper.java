package com.telralor.game.ui.user.seller.sellgoods;

import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.telralor.game.dd.R;
import com.telralor.game.utils.IntParser;

/** The buy-limit (购买限制) option: how many a buyer may buy, per day (type 1) or in all (type 2). */
public class BuyLimitHelper extends OptionHelper {
	private final EditText value;
	private final RadioGroup type;

	public BuyLimitHelper(View root) {
		super(root, R.id.buy_limit_row, R.id.buy_limit_check, R.id.buy_limit_panel);
		value = (EditText) root.findViewById(R.id.buy_limit_value);
		type = (RadioGroup) root.findViewById(R.id.buy_limit_type);
	}

	public void setLimit(String limit, int limitType) {
		value.setText(limit);
		// Any other type leaves the radio group as it was.
		if (limitType == 1 || limitType == 2) {
			type.check(limitType == 1 ? R.id.buy_limit_day : R.id.buy_limit_total);
		}
	}

	/** At least 1, per day or in all. */
	public boolean isValid() {
		// A value under 1 fails, and so does a group with nothing checked.
		return IntParser.toInt(value.getText().toString()) >= 1 && type.getCheckedRadioButtonId() != -1;
	}
}
