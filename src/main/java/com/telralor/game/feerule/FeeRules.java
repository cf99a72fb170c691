/*
 * Holds fee rules parsed from a JSON "rules" object and turns a caller's original fee into the
 * configured one, with one TypeRule per known key. parse maps each key to its integer id.
 * parseType fills each TypeRule with up to three FeeTable tiers: common, wp and dd. calculateFee
 * picks a tier by item type, falls back to the common one, and looks the rank up in it. When no
 * rule, tier or matching range applies, the original fee comes back unchanged.
 */
package com.telralor.game.feerule;

import com.telralor.game.chongnengbase.JsonFields;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeeRules {
	//通用费率
	public static int DEPOSIT_NOSTOCK= 0;  //无货赔偿金
	public static int DEPOSIT_COMPLETE = 1;  //延误赔偿金
	public static int SAFE_INSURANCE = 2;  //账号安全保证金
	public static int MALL = 4;  //商品库
	public static int DELEGATE = 5;  //委托交易
	public static int SERVICE_BUYER = 6;  //买方上架
	public static int SERVICE_SELLER = 7;  //卖方服务
	public static int PUBLISH_LIMIT = 100;  //发布限制
	
	//费率表类别
	public static int TYPE_COMMON = 0;  //通用
	public static int TYPE_WP = 1;  //物品贩卖
	public static int TYPE_DD = 2;  //代打服务
	
	private static String[] compensationNames = { "无货赔偿金", "延误赔偿金", "账号安全保证金", };
	private static String[] promiseNames = { "无货不承诺赔付", "延误不承诺赔付", "不保证账号安全", };
	
	/**
	 * Indexes below MALL read from the shared name array; MALL and anything above it yield an
	 * empty string.
	 */
	public static String getCompensationName(int index) {
		return (index < MALL) ? compensationNames[index] : "";
	}
	
	public static String getPromiseName(int index) {
		return (index < MALL) ? promiseNames[index] : "";
	}
	
	public class TypeRule {
		public String name;  //方式名称
		public boolean supportDdSearch;
		public boolean ddSearchFeeFix;
		
		private HashMap<Integer, FeeTable> tiers = null;  //费率表列表
		
		private void putTier(int type, FeeTable tier) {
			if (tiers == null) {
				tiers = new HashMap<Integer, FeeTable>();
			}
			tiers.put(type, tier);
		}
		
		/**
		 * Item type 1 with an offer search keeps orgFee when supportDdSearch is off. With
		 * ddSearchFeeFix on, a rank of 0 is treated as 1, so rank 0 is priced from the range that
		 * holds 1.
		 */
		public int calculateFee(int itemType, boolean isOfferSearch, int rank, int orgFee) {
			if (tiers == null) {
				return orgFee;
			}
			
			if (itemType == 1 && isOfferSearch && !supportDdSearch) {  //不可用代打代发
				return orgFee;
			}
			
			if (itemType == 1 && isOfferSearch) {
				if (ddSearchFeeFix && rank == 0) {
					rank = 1;
				}
			}
			
			// item types 0 and 2 use the wp table, item type 1 the dd table
			FeeTable tier = null;
			if (itemType == 2 || itemType == 0) {
				tier = tiers.get(TYPE_WP);
			} else if (itemType == 1) {
				tier = tiers.get(TYPE_DD);
			}
			
			// An item type without its own table, or any item type other than 0, 1 or 2, falls
			// back to the common table.
			if (tier == null) {
				tier = tiers.get(TYPE_COMMON);
			}
			
			if (tier != null) {
				return applyTier(tier, rank, orgFee);
			}
			
			return orgFee;
		}
		
		/**
		 * The looked-up value is rounded up to a whole unit, so 12.3 becomes 13. A rank that falls
		 * in no range keeps defaultFee.
		 */
		private int applyTier(FeeTable tier, int level, int defaultFee) {
			int fee = defaultFee; 
			
			FeeTable.FeeResult result = tier.lookup(level);
			if (result.found) {
				fee = (int)Math.ceil(result.value);
			}
			
			return fee;
		}
	}
	
	
	private HashMap<Integer, TypeRule> rules = new HashMap<Integer, TypeRule>();
	
	public void clear() {
		rules.clear();
	}
	
	public TypeRule getRule(int index) {
		return rules.get(index);
	}

	/**
	 * Returns true when the map holds at least one rule afterwards. Entries are added without
	 * clearing the map, so rules from an earlier parse also count unless clear was called first.
	 */
	public boolean parse(JSONObject result) {
		boolean ok = false;
		
		try {
			JSONObject rule = (JSONObject)result.get("rules");
			
			String[] names = {  
								"deposit_nostock", 
								"deposit_complete",
								"safe_insurance",
								"mall",
								"delegate",
								"service_buyer",
								"service_seller",
								"publish_limit" 
								};
			int[] ids = {
							DEPOSIT_NOSTOCK,
							DEPOSIT_COMPLETE,
							SAFE_INSURANCE,
							MALL,
							DELEGATE,
							SERVICE_BUYER,
							SERVICE_SELLER,
							PUBLISH_LIMIT
						};
			for (int i=0; i<names.length; ++i) {
				// Keys missing from the JSON are skipped, so each of the eight ids may or may not
				// end up with a rule.
				Object objRule = rule.opt(names[i]);
				if (objRule != null) {
					JSONObject jsonRule = (JSONObject)objRule;
					TypeRule r = parseType(jsonRule, ids[i]);
					if (r != null) {
						rules.put(ids[i], r);
					}
				}
			}
			ok = (rules.size() > 0);
		} catch (JSONException e) {
			e.printStackTrace();
			ok = false;
		}
		
		
		return ok;
	}
	
	private TypeRule parseType(JSONObject rule, int type) {
		TypeRule r = new TypeRule();
		r.name = JsonFields.getString(rule, "name", "");
		r.supportDdSearch = (JsonFields.getInt(rule, "support_ddsearch", 0) == 1);
		r.ddSearchFeeFix = (JsonFields.getInt(rule, "ddsearch_fee_fix", 0) == 1);
		
		String[] names = { "common", "wp", "dd" };
		int[] types = { TYPE_COMMON, TYPE_WP, TYPE_DD };
		
		for (int i=0; i<names.length; ++i) {
			Object objArr = rule.opt(names[i]);
			if (objArr != null) {
				JSONArray jsonArr = (JSONArray)objArr;
				FeeTable tiers = FeeTable.parse(jsonArr);  
				if (tiers != null) {
					r.putTier(types[i], tiers);
				}
			}
		}
		
		return r;
	}
}
