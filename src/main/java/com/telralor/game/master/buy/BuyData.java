package com.telralor.game.master.buy;

import com.telralor.game.master.goods.DepositData;
import com.telralor.game.master.goods.ExtraServiceData;
import com.telralor.game.master.goods.GoodsDetail;

import java.util.ArrayList;

/** What the goods detail hands to the buy screen: the goods and the prices picked on it. */
public class BuyData {
	/** The price of one priced part of an order: a count and its total. */
	public static class PriceItem {
		public int count;
		public float total;
		/** A fixed total quantity; 0 when the count decides. */
		public int totalQty;
	}

	/** An item bought by count; fee is the part priced per count. */
	public static class CountPriceItem extends PriceItem {
		public String itemId = "";
		public float fee;
		public boolean useFee;
	}

	public static class NormalPriceItem extends PriceItem {
		public float unitPrice;
	}

	public static class BuyDesc {
		public GoodsDetail goods;
		public String goodsName = "";
		public float basePrice;
		public float discount;
		public float discountThreshold;
		public String customBegin = "";
		public String customTarget = "";
		public DepositData.DepositItem depositItem;
		/**
		 * Null until extras are set.
		 */
		public ArrayList<ExtraServiceData.ExtraServiceItem> extraItems;
		/**
		 * -1 until a level is picked.
		 */
		public int levelIndex = -1;
		public float payPrice;
		public PriceItem[] priceItems;
	}

	/**
	 * Null until setBuyDesc. The desc is stored as given, so later changes to it show here.
	 */
	private BuyDesc buyDesc;

	public void setBuyDesc(BuyDesc desc) {
		buyDesc = desc;
	}

	public BuyDesc getBuyDesc() {
		return buyDesc;
	}
}
