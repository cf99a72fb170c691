package com.telralor.game.ui.user.seller.sellgoods;

import android.view.View;

import com.telralor.game.dd.R;

/** The entrust (委托交易) option: valid only with the server's entrust offer for the game. */
public class EntrustHelper extends OptionHelper {
	private SellProductBaseFragment.EntrustInfo info;

	/**
	 * gameId is not kept.
	 */
	public EntrustHelper(View root, String gameId) {
		super(root, R.id.entrust_row, R.id.entrust_check, R.id.entrust_panel);
	}

	public void setEntrustInfo(SellProductBaseFragment.EntrustInfo info) {
		this.info = info;
	}

	public boolean isEntrustValid() {
		// Unchecked is always valid. Checked needs an offer set.
		return !isChecked() || info != null;
	}
}
