package com.telralor.game.ui.buy;

import com.telralor.game.master.buy.BuyData;
import com.telralor.game.master.game.category.GameCategory;
import com.telralor.game.master.goods.GoodsDetail;

/** The seeded goods (the stand-in's "buy_goods") as the goods lists hand them on. */
public class Goods {

	/**
	 * Sets the fields every seeded item shares and returns the same object with its own type, so
	 * each builder goes on with its subtype's fields. Quantity and minimum buy are always 1.
	 */
	private static <T extends GoodsDetail> T fill(T g, String dbno, String category, int saleType, String price,
			String stock, String seller) {
		g.dbno = dbno;
		g.gameId = "wow";
		g.category = category;
		g.saleType = saleType;
		g.price = price;
		g.quantity = "1";
		g.stock = stock;
		g.minBuy = "1";
		g.sellerId = seller;
		// Only one seller id gets the first nickname; any other id, including a new seller, gets
		// the second.
		g.sellerNickname = seller.equals("13800000001") ? "风行商行" : "小李";
		g.sellerLevel = "3";
		g.regionId = "一区";
		g.serverId = "银月";
		g.publishDate = "2026-12-01";
		return g;
	}

	/** Gold at 10 yuan a unit of 1000, sold by 13900000002; it has pictures, tiers and deposits. */
	public static GoodsDetail.GoldDetail gold() {
		GoodsDetail.GoldDetail g = fill(new GoodsDetail.GoldDetail(), "G2001", "gold", GameCategory.SaleType.SaleType_Normal,
				"10", "50", "13900000002");
		g.title = "银月 金币 1000金";
		g.type = GoodsDetail.Type.Golden;
		g.ratioText = "1元=100金";
		g.unitName = "金";
		g.qtyRatio = "100000";
		g.compensation = "30";
		g.hasExtraGuarantee = true;
		return g;
	}

	/** A DD service at 100 yuan, with tiers, deposits, extra services and worker levels. */
	public static GoodsDetail.DdDetail dd() {
		GoodsDetail.DdDetail g = fill(new GoodsDetail.DdDetail(), "G2002", "dd", GameCategory.SaleType.SaleType_DD,
				"100", "10", "13900000002");
		g.title = "团本代打 英雄难度";
		g.type = GoodsDetail.Type.Equipment_Time;
		g.unitName = "次";
		g.compensation = "50";
		g.guarantee = "100";
		g.ddSafe = "100";
		g.ddComplete = "50";
		g.content = "英雄难度全通";
		g.hasExtraGuarantee = true;
		g.hasExtraDd = true;
		return g;
	}

	/**
	 * A CD key at 75 yuan a card, built on the plain GoodsDetail because it sets no subtype
	 * fields.
	 */
	public static GoodsDetail cdkey() {
		GoodsDetail g = fill(new GoodsDetail(), "G2003", "cdkey", GameCategory.SaleType.SaleType_CDKey, "75", "100",
				"13900000002");
		g.title = "魔兽点卡 30天";
		g.type = GoodsDetail.Type.CDKey;
		g.unitName = "张";
		g.qtyRatio = "100";
		return g;
	}

	/** Equipment sold by 13800000001, with game attributes. */
	public static GoodsDetail.EquipDetail equip() {
		GoodsDetail.EquipDetail g = fill(new GoodsDetail.EquipDetail(), "G2004", "equip",
				GameCategory.SaleType.SaleType_Normal, "500", "1", "13800000001");
		g.title = "雷霆之怒，逐风者的祝福之剑";
		g.type = GoodsDetail.Type.WP_Normal;
		g.equipType = "单手剑";
		return g;
	}

	/** What the goods detail hands to the buy screen for count units paying pay. */
	public static BuyData.BuyDesc desc(GoodsDetail goods, int count, float base, float pay) {
		BuyData.BuyDesc desc = new BuyData.BuyDesc();
		desc.goods = goods;
		desc.goodsName = goods.title;
		desc.basePrice = base;
		desc.payPrice = pay;
		BuyData.NormalPriceItem item = new BuyData.NormalPriceItem();
		item.count = count;
		// The one price item's total is base as passed, not base times count, so a caller wanting
		// the total for count units passes that total as base.
		item.total = base;
		desc.priceItems = new BuyData.PriceItem[] {item};
		return desc;
	}
}
