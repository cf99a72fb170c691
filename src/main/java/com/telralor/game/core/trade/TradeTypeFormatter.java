package com.telralor.game.core.trade;

import com.telralor.game.data.goods.GoodsBase;

/** The trade-type text of an order: its sale kind and, for goods, how they are traded. */
public class TradeTypeFormatter {

	/**
	 * Sale types 1 and 2 ignore tradeType. A tradeType outside the name table gives an empty name,
	 * so tradeType 5 with mode 1 gives just "(委托)".
	 */
	public static String format(int saleType, int tradeType, int tradeMode) {
		if (saleType == 1) {
			return tradeMode == 1 ? "代练(打手接单)" : "代练";
		}
		if (saleType == 2) {
			return "礼包";
		}
		String name = tradeType >= 0 && tradeType < GoodsBase.TRADE_TYPE_NAMES.length ? GoodsBase.TRADE_TYPE_NAMES[tradeType] : "";
		return tradeMode == 1 ? name + "(委托)" : name;
	}
}
