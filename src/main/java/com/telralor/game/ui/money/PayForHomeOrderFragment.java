/*
 * Reads a PayConfig from the hosting activity's intent, shows its order number and amount, and on
 * submit maps the checked radio button to a pay type. It then asks the server to create a payment
 * and opens the returned pay_url through BrowserOpener. In the same callback it queries whether
 * the order is paid, and that answer finishes the activity with a PayResult extra. The static open
 * builds a config and starts this flow through BrowserOpener.startPay.
 */
package com.telralor.game.ui.money;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.telralor.game.buyer.PayConfig;
import com.telralor.game.buyer.PayResult;
import com.telralor.game.chongnengbase.JsonFields;
import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.dd.R;
import com.telralor.game.net.ApiRequest;
import com.telralor.game.roots.FragmentRoot;
import com.telralor.game.ui.main.ActionBarHelper;
import com.telralor.game.util.BrowserOpener;
import com.telralor.game.utils.IntParser;

import org.json.JSONObject;

/**
 * The cashier of an order (the PayConfig of extra "pay_config"): the user picks how to pay, the
 * server opens a payment whose cashier page goes to the browser, and the screen answers its
 * caller (request 260) with whether the order is now paid: RESULT_OK, else RESULT_CANCELED.
 */
public class PayForHomeOrderFragment extends FragmentRoot {
	public static final int ORDER_TYPE = 0;
	/**
	 * Key under which the caller's intent carries the Serializable PayConfig read when the view is
	 * made.
	 */
	public static final String EXTRA_PAY_CONFIG = "pay_config";

	/**
	 * CHOICES and TYPES are parallel arrays: the radio button at index i selects the pay type at
	 * the same index, so both must keep the same length and order.
	 */
	private static final int[] CHOICES = {R.id.pay_alipay, R.id.pay_wxpay, R.id.pay_balance, R.id.pay_union, R.id.pay_deposit};
	private static final PayConfig.PayType[] TYPES = {PayConfig.PayType.EnPay_AliPay, PayConfig.PayType.EnPay_WxPay,
			PayConfig.PayType.EnPay_BalancePay, PayConfig.PayType.EnPay_UnionPay, PayConfig.PayType.EnPay_DepositPay};

	/**
	 * Read from the intent once, when the view is made. pay and checkPaid both read this same
	 * object, and pay changes it.
	 */
	private PayConfig config;
	private View root;

	/** Pays an order by its number and amount, in the given pay mode. */
	public static void open(Fragment from, String orderNo, String payAmount, int type) {
		// The amount string is parsed with IntParser.toFloat, and pay later sends that number back
		// as text through IntParser.format.
		PayConfig config = new PayConfig();
		config.orderNo = orderNo;
		config.amount = IntParser.toFloat(payAmount);
		config.payMode = type;
		BrowserOpener.startPay(from.getActivity(), from, config, true);
	}

	@Override
	protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The extra must be present, because the next statement reads orderNo with no null check.
		config = (PayConfig) getActivity().getIntent().getSerializableExtra(EXTRA_PAY_CONFIG);
		// a payment without an order number (a VIP package) pays its order id
		if (config.orderNo.length() == 0) {
			config.orderNo = config.orderId;
		}
		root = inflater.inflate(R.layout.pay_fragment, container, false);
		ActionBarHelper bar = new ActionBarHelper(getActivity());
		bar.init();
		bar.setTitle("订单支付");
		((TextView) root.findViewById(R.id.pay_order)).setText("订单号: " + config.orderNo
				+ (config.description.length() > 0 ? "\n" + config.description : ""));
		((TextView) root.findViewById(R.id.pay_amount)).setText("支付金额: " + IntParser.format(config.amount) + "元");
		// Submitting does nothing else, so the user can press again after a failed create or a
		// missing choice.
		root.findViewById(R.id.pay_submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pay();
			}
		});
		return root;
	}

	private void pay() {
		// getCheckedRadioButtonId gives -1 when nothing is checked, which matches no entry of
		// CHOICES.
		int checked = ((RadioGroup) root.findViewById(R.id.pay_types)).getCheckedRadioButtonId();
		// There is no break, but the ids are distinct, so at most one index matches. When none
		// matches, payType keeps whatever it held before.
		for (int i = 0; i < CHOICES.length; i++) {
			if (CHOICES[i] == checked) {
				config.payType = TYPES[i];
			}
		}
		// EnPay_None here means no choice has set a type, since a matching button overwrites it.
		if (config.payType == PayConfig.PayType.EnPay_None) {
			ToastUtil.show(getActivity(), "请选择支付方式");
			return;
		}
		ApiRequest request = new ApiRequest(ApiRequest.baseUrl + "/pay/create_pay", 1);
		request.addParam("orderno", config.orderNo);
		request.addParam("amount", IntParser.format(config.amount));
		request.addParam("paytype", PayConfig.codeOf(config.payType));
		// payMode is the int given to open, sent as its decimal string.
		request.addParam("mode", String.valueOf(config.payMode));
		// remark is passed through from the config as the caller set it.
		request.addParam("remark", config.remark);
		showLoading(true, false);
		request.send(new ApiRequest.ApiCallback() {
			@Override
			public boolean isActive() {
				return PayForHomeOrderFragment.this.isActive();
			}

			@Override
			public void onResult(Object tag, String url, JSONObject json, boolean ok) {
				hideLoading();
				// On failure the screen stays open with the server's message or the fallback text,
				// and nothing is sent to the browser.
				if (!ok) {
					ToastUtil.show(getActivity(), ApiRequest.getErrorMessage(json, url, "支付失败"));
					return;
				}
				BrowserOpener.open(getActivity(), PayForHomeOrderFragment.this, JsonFields.getString(json, "pay_url"));
				// The paid query starts in the same callback, right after the browser is asked to
				// open the cashier page.
				checkPaid();
			}
		});
	}

	/** Asks the server whether the order is paid now, and answers the caller. */
	private void checkPaid() {
		// Queries by the same orderNo that create_pay received, so an order whose number was empty
		// is looked up by its order id as well.
		ApiRequest request = new ApiRequest(ApiRequest.baseUrl + "/pay/query", 1);
		request.addParam("orderno", config.orderNo);
		request.send(new ApiRequest.ApiCallback() {
			@Override
			public boolean isActive() {
				return PayForHomeOrderFragment.this.isActive();
			}

			@Override
			public void onResult(Object tag, String url, JSONObject json, boolean ok) {
				// The order counts as paid only when the request succeeded and the JSON field paid
				// is exactly 1. A failed query counts as not paid.
				boolean paid = ok && JsonFields.getInt(json, "paid") == 1;
				Intent data = new Intent();
				// The Intent carries the PayResult event with success or cancel and a short
				// message for the caller.
				PayResult.putResult(data, PayResult.EVENT_EXTRA, paid ? PayResult.RESULT_SUCCESS : PayResult.RESULT_CANCEL,
						paid ? "支付成功" : "未支付");
				// The activity finishes in both cases, paid or not, once the query answers.
				getActivity().setResult(paid ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
				getActivity().finish();
			}
		});
	}
}
