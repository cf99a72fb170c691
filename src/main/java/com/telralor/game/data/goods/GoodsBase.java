package com.telralor.game.data.goods;

/**
 * The fields every goods record shares.
 */
public class GoodsBase {
	/** Names of the order trade types 0, 1 and 2. */
	public static final String[] TRADE_TYPE_NAMES = {"寄售交易", "担保交易", "商城交易"};

	/**
	 * All fields start as empty strings, so a parser may leave any of them unset.
	 */
	public String gameId = "";
	public String category = "";
	public String dbno = "";
	public String title = "";
	public String priceText = "";
	/** The seller's DD deposits: safety and completion. */
	public String ddSafe = "";
	public String ddComplete = "";
	/** The seller's order texts and contacts (a matched DD offer). */
	public String orderSuccess = "";
	public String orderCancel = "";
	public String sellerQq = "";
	public String sellerWeixin = "";
	public String sellerServer = "";
	public String sellerRegion = "";

	/** A row of a gold, points, recharge or account list: the price of one unit and the delivery. */
	public static class EquivGoodsItem extends GoodsBase {
		public String equivPrice = "";
		public String unitName = "";
		public String maxDeliverTimes = "";
		public String unitName2 = "";
		public String measureQty = "";
	}

	/** A DD offer matched to the buyer's order, with its items. */
	public static class OrderDetailItem extends GoodsBase {
		public String content = "";
		public String require = "";
		public String promise = "";
		public String taocanId = "";
		public String taocanTitle = "";
		public String finish = "";
		public String ddEndTime = "";
		public String nbHero = "";
		public String finishUnitName = "";
		public String finishMeasureQty = "";
		/**
		 * The three counts stay 0 until they are filled.
		 */
		public int matchCount;
		public int startQty;
		public int targetQty;
		/**
		 * Kept in the order the items were added.
		 */
		private final java.util.ArrayList<OrderSubItem> subItems = new java.util.ArrayList<OrderSubItem>();

		/** One item of the offer. */
		public static class OrderSubItem {
			public String pid = "";
			public String pidTitle = "";
			public String price = "";
			public String finish = "";
			public String glSuccessPrice = "";
			public String glFailPrice = "";
			public boolean isMultiQty;
			public boolean isProbability;
			public String unitName = "";
			public String finishUnitName = "";
			public String finishMeasureQty = "";
			public boolean finishByQty;
			public String minQty = "";
			public String maxQty = "";
			public String buyQty = "";

			public void setFinishUnitName(String name) {
				finishUnitName = name;
			}

			public void setFinishMeasureQty(String qty) {
				finishMeasureQty = qty;
			}
		}

		public void setFinishUnitName(String name) {
			finishUnitName = name;
		}

		public void setFinishMeasureQty(String qty) {
			finishMeasureQty = qty;
		}

		/**
		 * Call this before refilling the offer's items, or the new items are appended after the
		 * old ones.
		 */
		public void clearSubItems() {
			subItems.clear();
		}

		/**
		 * Appends without checking for null or for an item that is already there.
		 */
		public void addSubItem(OrderSubItem item) {
			subItems.add(item);
		}
	}
}
