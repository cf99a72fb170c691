/*
 * Shows a loading text page, then fills it from one MoneyInfo request. It shows the balance and
 * available deposit on success, and a failure text otherwise.
 */
package com.telralor.game.ui.user.balance;

import android.os.Bundle;
import android.widget.TextView;

import com.telralor.game.account2.MoneyInfo;
import com.telralor.game.master.RequestCallback;
import com.telralor.game.roots.SimplePage;
import com.telralor.game.roots.TitlebarActivityRoot;

/** The user's balance and available deposit. */
public class BalanceActivity extends TitlebarActivityRoot {

	@Override
	protected void initContent(Bundle savedInstanceState) {
		// The TextView returned here is kept, so the callback can replace the loading text in
		// place.
		final TextView page = SimplePage.show(this, "我的资产", "加载中...");
		final MoneyInfo money = new MoneyInfo();
		money.send(new RequestCallback() {
			@Override
			public boolean isActive() {
				// The result is wanted only while the activity is not finishing.
				return !isFinishing();
			}

			@Override
			public void onResult(Object tag, String body, boolean ok) {
				// Missing keys show as 0 yuan, and both amounts are shown as the strings the
				// detail holds.
				page.setText(!ok ? "余额加载失败"
						: "余额: " + money.getDetail().getString(MoneyInfo.BALANCE_KEY, "0") + "元\n可用保证金: "
								+ money.getDetail().getString(MoneyInfo.AVAILABLE_DEPOSIT_KEY, "0") + "元");
			}
		});
	}
}
