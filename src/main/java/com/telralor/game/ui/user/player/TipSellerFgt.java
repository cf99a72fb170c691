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
import com.telralor.game.utils.IntParser;

/** A tip for the seller of an order, paid from the balance. */
public class TipSellerFgt extends FragmentRoot {
	private OrderInfo order;
	private HttpClient.ResultCallback callback;

	public void setOrder(OrderInfo order, HttpClient.ResultCallback callback) {
		this.order = order;
		this.callback = callback;
	}

	@Override
	protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View root = inflater.inflate(R.layout.order_form_fgt, container, false);
		ActionBarHelper bar = new ActionBarHelper(getActivity());
		bar.init();
		bar.setTitle("打赏卖家");
		((TextView) root.findViewById(R.id.form_info)).setText("订单号: " + order.orderNo + "\n卖家: " + order.seller);
		((EditText) root.findViewById(R.id.form_input)).setHint("打赏金额(元)");
		root.findViewById(R.id.form_submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String amount = ((EditText) root.findViewById(R.id.form_input)).getText().toString();
				if (IntParser.toDouble(amount) <= 0) {
					ToastUtil.show(getActivity(), "请输入打赏金额");
					return;
				}
				AdjustPriceRequest request = new AdjustPriceRequest(ApiRequest.baseUrl + "/order/tip_seller", true, 1);
				request.addParam("orderno", order.orderNo);
				request.addParam("amount", IntParser.format(amount, false));
				request.setCallback(new HttpClient.ResultCallback() {
					@Override
					public void onResult(int resultCode, String message) {
						if (resultCode == 1) {
							getActivity().onBackPressed();
						}
						callback.onResult(resultCode, message);
					}
				});
				request.send();
			}
		});
		return root;
	}
}
