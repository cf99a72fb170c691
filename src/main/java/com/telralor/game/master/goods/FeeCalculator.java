package com.telralor.game.master.goods;

import com.telralor.game.feerule.FeeRules;
import com.telralor.game.feerule.RuleManager;
import com.telralor.game.master.game.category.GameCategory;

/**
 * Fees of an order from the mall's fee rules (feerule): the buyer's service fee and the no-stock
 * compensation, by the order price. Until the rules have loaded every fee is 0; the first call
 * asks for them.
 */
public class FeeCalculator {

	private static int fee(int rule, int saleType, float price) {
		FeeRules rules = RuleManager.getInstance().getRules();
		// Every call made while the rules are missing asks for them again and charges nothing.
		if (rules == null) {
			RuleManager.getInstance().updateRules(RuleManager.TYPE_FEE, null);
			return 0;
		}
		FeeRules.TypeRule r = rules.getRule(rule);
		// the fee tables know item type 1 for DD services and 0 for goods
		int itemType = saleType == GameCategory.SaleType.SaleType_DD ? 1 : 0;
		// The price is cut to whole yuan before the table is read, so 99.9 is charged as 99. A
		// rule type the tables lack costs 0.
		return r == null ? 0 : r.calculateFee(itemType, false, (int) price, 0);
	}

	/** The service fee of the buyer (or of the seller) on an order of that price. */
	public static int getServiceFee(boolean buyer, int saleType, float price) {
		return fee(buyer ? FeeRules.SERVICE_BUYER : FeeRules.SERVICE_SELLER, saleType, price);
	}

	/** What the buyer pays: the price plus the buyer's service fee. */
	public static float getPayPrice(float price, int saleType, boolean isQQ) {
		return price + getServiceFee(true, saleType, price);
	}

	/** What the seller pays out when the goods are out of stock. */
	public static int getCompensation(int saleType, boolean isQQ, float price) {
		return fee(FeeRules.DEPOSIT_NOSTOCK, saleType, price);
	}
}
