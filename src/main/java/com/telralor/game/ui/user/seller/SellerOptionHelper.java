package com.telralor.game.ui.user.seller;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.telralor.game.dd.R;
import com.telralor.game.master.game.category.GameCategory;
import com.telralor.game.utils.IntParser;

/**
 * The seller's guarantees on a product (for DD: the safe insurance and the completion deposit;
 * otherwise the no-stock deposit and the safe insurance), shown when the guarantees are on, and a
 * line with the price as entered.
 */
public class SellerOptionHelper {
	/**
	 * Price modes: the price is for the whole product (0) or for one unit (1).
	 */
	public static final int PRICE_TOTAL = 0;
	public static final int PRICE_UNIT = 1;

	private CheckBox optionsSwitch;
	private CheckBox primary;
	private CheckBox secondary;
	private View options;
	private TextView priceTip;
	private int priceMode = PRICE_TOTAL;
	private boolean entrust;
	private String price = "";

	/** unitPrice: the price is per unit rather than for the whole product. */
	public void init(View root, int saleType, boolean unitPrice) {
		// init must come first; every other method uses these views.
		optionsSwitch = (CheckBox) root.findViewById(R.id.seller_option_switch);
		options = root.findViewById(R.id.seller_options_ll);
		primary = (CheckBox) root.findViewById(R.id.seller_option_primary);
		secondary = (CheckBox) root.findViewById(R.id.seller_option_secondary);
		priceTip = (TextView) root.findViewById(R.id.seller_price_tip);
		// Only the labels change with the sale type. The two boxes and their getters stay the
		// same.
		boolean dd = saleType == GameCategory.SaleType.SaleType_DD;
		primary.setText(dd ? "代练安全险" : "无货赔付");
		secondary.setText(dd ? "完成保证金" : "安全险");
		priceMode = unitPrice ? PRICE_UNIT : PRICE_TOTAL;
		// The panel follows the switch, whether the user or setOptionsOpen turns it.
		optionsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton button, boolean on) {
				options.setVisibility(on ? View.VISIBLE : View.GONE);
			}
		});
		// Starts with the guarantees off and their panel hidden.
		setOptionsOpen(false);
	}

	/**
	 * The entrust mark shows only once a price is set.
	 */
	public void setEntrustChecked(boolean checked) {
		entrust = checked;
		showPrice();
	}

	/**
	 * mode replaces the mode set by init.
	 */
	public void updatePrice(String text, int mode) {
		price = text;
		priceMode = mode;
		showPrice();
	}

	public int getPriceMode() {
		return priceMode;
	}

	public void setOptionsOpen(boolean open) {
		optionsSwitch.setChecked(open);
		// Set again here because setChecked fires the listener only when the state changes.
		options.setVisibility(open ? View.VISIBLE : View.GONE);
	}

	public void setPrimaryChecked(boolean checked) {
		primary.setChecked(checked);
	}

	public void setSecondaryChecked(boolean checked) {
		secondary.setChecked(checked);
	}

	/** Checked while the guarantees are on. */
	public boolean isPrimaryChecked() {
		// A box left checked while the switch is off does not count.
		return optionsSwitch.isChecked() && primary.isChecked();
	}

	public boolean isSecondaryChecked() {
		return optionsSwitch.isChecked() && secondary.isChecked();
	}

	private void showPrice() {
		// With no price the line is cleared, whatever the mode or entrust.
		if (price.length() == 0) {
			priceTip.setText("");
			return;
		}
		// E.g. unit mode with entrust shows "单价 <price>元，委托交易".
		priceTip.setText((priceMode == PRICE_UNIT ? "单价 " : "售价 ") + IntParser.format(price, false) + "元"
				+ (entrust ? "，委托交易" : ""));
	}
}
