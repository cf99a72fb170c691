package com.telralor.game.buyer;

import android.content.Intent;

/**
 * Pay outcome passed between screens through Intent extras under the "pay_*" keys.
 */
public class PayResult {
	public static int EVENT_EXTRA = 1;
	public static int RESULT_SUCCESS = 0;
	public static int RESULT_CANCEL = -1;

	public int event = PayConfig.PAY_UNION_PAY_ID;
	public int result = RESULT_SUCCESS; // 支付结果
	public String detail = ""; // 详情

	/**
	 * A null detail is stored as "", so fromIntent then replaces it with a default message.
	 */
	public static void putResult(Intent intent, int event, int result, String detail) {
		intent.putExtra("pay_event", event);
		intent.putExtra("pay_result", result);
		if (detail == null) {
			detail = "";
		}
		intent.putExtra("pay_detail", detail);
	}

	/**
	 * A null intent gives the defaults of event 0, success and an empty detail. A missing or empty
	 * detail is filled with a cancel message when the result is RESULT_CANCEL, a success message on
	 * success, and a failure message otherwise.
	 */
	public static PayResult fromIntent(Intent intent) {
		PayResult info = new PayResult();
		if (intent != null) {
			info.event = intent.getIntExtra("pay_event", PayConfig.PAY_UNION_PAY_ID);
			info.result = intent.getIntExtra("pay_result", RESULT_SUCCESS);
			info.detail = intent.getStringExtra("pay_detail");
			if ((info.detail == null) || (info.detail.length() == 0)) {
				if (info.result == RESULT_CANCEL) {
					info.detail = "支付取消";
				} else if (info.result == RESULT_SUCCESS) {
					info.detail = "支付成功";
				} else {
					info.detail = "支付失败!";
				}
			}
		}

		return info;
	}
}
