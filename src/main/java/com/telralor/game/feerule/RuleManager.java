/*
 * Lazily creates one shared holder for the rank table and two rule sets, and reloads them from the
 * server on request. updateRules sends one request and routes its result to onRulesLoaded for fee
 * rules, or to onRankLoaded for the rank table plus basic rules. getRules prefers the fee rules
 * and falls back to the basic ones while fee rules are absent. Each load reports its type and
 * outcome to the callback only while the callback says it is attached.
 */
package com.telralor.game.feerule;

import com.telralor.game.chongnengbase.DateUtil;
import com.telralor.game.chongnengbase.JsonFields;
import com.telralor.game.util.DisplayUtils;
import com.telralor.game.net.ApiRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class RuleManager {
	
	public static final int TYPE_FEE = 0;
	public static final int TYPE_BASIC = 1;
	
	public static interface RuleCallback {
		public abstract boolean  isAttached();
		public abstract void onUpdated(int type, boolean result);
	}
	
	private static RuleManager instance = null;
	private RankTable rank = new RankTable();
	private FeeRules feeRules = null;  //费率
	private FeeRules basicRules = null;  //基础规则
	
	private RuleManager() {
	}
	
	public static RuleManager getInstance() {
		if (instance == null) {
			instance = new RuleManager();
		}
		return instance;
	}
	
	public RankTable getRank() {
		return rank;
	}
	
	public FeeRules getRules() {
		// feeRules is null until a fee load parses, and it is set back to null after a failed one.
		return feeRules != null ? feeRules : basicRules;
	}
	
	private String getUrl(int type) {
		if (type == TYPE_FEE) {
			return String.format("%s/mallvip/fee_rules", ApiRequest.baseUrl);
		} else {
			return String.format("%s/rule/basic_rule.json", ApiRequest.RES_BASE_URL);
		}
	}
	
	public void updateRules(final int type, final RuleCallback callback) {
		String url = getUrl(type);
		
		ApiRequest api = new ApiRequest(url, (type == TYPE_FEE ? 1 : 0)) ;
		
		api.send(new ApiRequest.ApiCallback() {
			@Override
			public void onResult(Object caller, String url, JSONObject body, boolean success) {
				DisplayUtils.log("[dxy]updateRuleByType  end %s", DateUtil.currentDate("yMdHms"));
				
				if (type == TYPE_FEE) {
					onRulesLoaded(success, url, body, callback);
				} else {
					onRankLoaded(success, url, body, callback);
				}
			}
			
			@Override
			public boolean isActive() {
				return true;
			}
		});

		DisplayUtils.log("[dxy]updateRuleByType %s start %s", url, DateUtil.currentDate("yMdHms"));
	}
	
	
	/**
	 * The body is parsed only on success, and a failed parse turns the reported result false.
	 */
	private void onRulesLoaded(boolean success, String url, JSONObject body, final RuleCallback callback) {
		if (success) {
			success = parseRules(url, body);
		}  
		
		if (callback != null && callback.isAttached()) {
			callback.onUpdated(TYPE_FEE, success);
		} 
	}
	
	/**
	 * The body is parsed whenever it is present, even if success is false. The callback result
	 * reflects only the rank parse; the outcome of the basic rules parse is not reported.
	 */
	private void onRankLoaded(boolean success, String url, JSONObject body, final RuleCallback callback) {
		boolean r = false;
		if (body != null) {
			r = rank.parse(body);
			if (basicRules == null) {
				basicRules = new FeeRules();
			}
			basicRules.parse(body);
		}
		if (callback != null && callback.isAttached()) {
			callback.onUpdated(TYPE_BASIC, r);
		} 
	}
	
	/**
	 * Clears the old rules first, so a failed parse leaves none, not stale ones, and getRules falls
	 * back to the basic rules. The "rule" field is itself a JSON string and is parsed a second time.
	 */
	private boolean parseRules(String url, JSONObject body) {
		boolean r = false;
		if (feeRules == null) {
			feeRules = new FeeRules();
		} else {
			feeRules.clear();
		}
		
		// An empty or missing rule string leaves r false, which drops feeRules below.
		String rules = JsonFields.getString(body, "rule", "");
		if (!rules.equals("")) {
			try {
				JSONObject json = new JSONObject(rules);
				r = feeRules.parse(json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (!r) {
			feeRules = null;
		}
		return r;
	}
}
