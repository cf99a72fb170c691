package com.telralor.game.ui.user.player;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.core.AdjustPriceRequest;
import com.telralor.game.data.order.OrderInfo;
import com.telralor.game.dd.R;
import com.telralor.game.master.net.HttpClient;
import com.telralor.game.net.ApiRequest;
import com.telralor.game.roots.FragmentRoot;
import com.telralor.game.ui.main.ActionBarHelper;

/** A message about an order to its other party (mode 1: from the player). */
public class SendMsgFgt extends FragmentRoot {
	private final int mode;
	private final OrderInfo order;

	public SendMsgFgt(int mode, OrderInfo order) {
		this.mode = mode;
		this.order = order;
	}

	@Override
	protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View root = inflater.inflate(R.layout.order_form_fgt, container, false);
		ActionBarHelper bar = new ActionBarHelper(getActivity());
		bar.init();
		bar.setTitle("发送消息");
		((TextView) root.findViewById(R.id.form_info)).setText("订单号: " + order.orderNo);
		((EditText) root.findViewById(R.id.form_input)).setHint("消息内容");
		root.findViewById(R.id.form_submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String msg = ((EditText) root.findViewById(R.id.form_input)).getText().toString().trim();
				if (msg.length() == 0) {
					ToastUtil.show(getActivity(), "请输入消息内容");
					return;
				}
				AdjustPriceRequest request = new AdjustPriceRequest(ApiRequest.baseUrl + "/order/send_msg", true, 1);
				request.addParam("orderno", order.orderNo);
				request.addParam("msg", msg);
				request.addParam("role", String.valueOf(mode));
				request.setCallback(new HttpClient.ResultCallback() {
					@Override
					public void onResult(int resultCode, String message) {
						ToastUtil.show(getActivity(), resultCode == 1 ? "消息已发送" : message);
						if (resultCode == 1) {
							getActivity().onBackPressed();
						}
					}
				});
				request.send();
			}
		});
		return root;
	}
}
