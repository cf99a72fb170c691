package com.telralor.game.data.goods;

/**
 * The fields every goods record shares.
 */
public class GoodsBase {
	/** Names of the order trade types 0, 1 and 2. */
	public static final String[] TRADE_TYPE_NAMES = {"寄售交易", "担保交易", "商城交易"};

	public String gameId = "";
	public String category = "";
	public String dbno = "";
	public String title = "";
	public String priceText = "";
	/** The seller's DD deposits: safety and completion. */
	public String ddSafe = "";
	public String ddComplete = "";
}
