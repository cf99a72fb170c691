/*
 * Shows the sign-in state kept by the SignInManager singleton and lets the user sign in for today.
 * The info request made when the view is built, and the sign request made on a button press, both
 * call back into this fragment. The fragment then redraws from the manager's current values.
 */
package com.telralor.game.ui.user;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telralor.game.account2.SignInManager;
import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.dd.R;
import com.telralor.game.roots.FragmentRoot;
import com.telralor.game.ui.main.ActionBarHelper;

/** Daily sign-in: the days signed in a row, and the button that signs today. */
public class UserSignFgt extends FragmentRoot implements SignInManager.SignInCallback {
	private View root;

	@Override
	protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		root = inflater.inflate(R.layout.user_sign_fgt, container, false);
		ActionBarHelper bar = new ActionBarHelper(getActivity());
		bar.init();
		bar.setTitle("每日签到");
		root.findViewById(R.id.sign_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SignInManager.getInstance().requestSign(UserSignFgt.this);
			}
		});
		// Sent only after root is assigned, because the callback's showState reads its views from
		// root.
		SignInManager.getInstance().requestSignInfo(this);
		return root;
	}

	/**
	 * Reads every value from the manager at call time, so it shows whatever the last request left
	 * there.
	 */
	private void showState() {
		SignInManager sign = SignInManager.getInstance();
		((TextView) root.findViewById(R.id.sign_days)).setText(String.format("已连续签到 %d 天，满 %d 天可领取奖励，每次签到得 %s 积分",
				sign.getPersistDays(), sign.getClaimNeedDays(), sign.getSignCredit()));
		TextView button = (TextView) root.findViewById(R.id.sign_button);
		// Disabling the button once today is signed keeps this screen from sending a second sign
		// request.
		button.setEnabled(!sign.isSignedToday());
		button.setText(sign.isSignedToday() ? "今日已签到" : "签到");
	}

	@Override
	public void onSignResult(boolean isOk) {
		ToastUtil.show(getActivity(), isOk ? "签到成功" : "签到失败");
		// Redrawn after either outcome, so a failed sign still shows the manager's latest state.
		showState();
	}

	@Override
	public void onSignInfoResult(boolean isOk) {
		// isOk is not checked here: the view shows whatever the manager holds, even after a failed
		// load.
		showState();
	}
}
