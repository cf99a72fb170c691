/*
 * Requests the user's money figures and keeps the parsed result as a MoneyDetail. request() sets
 * the endpoint and method before handing off to ApiRequest. onResponse() parses the body first, so
 * the success flag passed on to the base class also requires a parseable, successful reply.
 */
package com.telralor.game.account2;

import com.telralor.game.chongnengbase.ext_basic.NamePairsList;
import com.telralor.game.net.ApiRequest;
import com.telralor.game.util.ExternalInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class MoneyInfo extends ApiRequest {
	public final static String BALANCE_KEY = "balance"; // 余额
	public final static String AVAILABLE_DEPOSIT_KEY = "available_deposit"; // 可用保证金
	
	public class MoneyDetail extends ExternalInfo {
	}
	
	private MoneyDetail detail;
	
	public MoneyDetail getDetail() {
		return this.detail;
	}

	@Override
	protected void onResponse(boolean isSuccess, boolean connectFailed, String info) {
		if (isSuccess) {
			isSuccess = this.parse(info);
		}

		super.onResponse(isSuccess, connectFailed, info);
	}

	protected boolean parse(String info) {
		try {
			JSONObject obj = new JSONObject(info);
			boolean isSuccess = ApiRequest.isSuccess(obj);			
			if (isSuccess) {
				// A new detail is built only on success; on failure the previous detail, possibly
				// null, is kept.
				this.detail = new MoneyDetail();
				this.detail.parse(obj);	
				return true;			
			} 			
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return false;
	}
	
	/**
	 * A null info gets a new instance, and a failed parse returns null rather than the instance.
	 */
	public static MoneyInfo parseInto(MoneyInfo info, String s) {
		if (info == null) {
			info = new MoneyInfo();
		}
		if (!info.parse(s)) {
			return null;
		}
		return info;
	}
	
	@Override
	public void request(NamePairsList namePairs) {
		setUrl(String.format("%s/money/get_money2", ApiRequest.baseUrl));
		setMethod(1);
		requestMode = 1;
		super.request(namePairs);
	}
}
