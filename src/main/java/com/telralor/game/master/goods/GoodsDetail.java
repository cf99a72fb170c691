/*
 * Holds one goods item as read from server JSON, with subclasses for gold, equipment and DD rows
 * that add their own keys. GoodsDetail.parse fills the shared fields, and each subclass's parse
 * calls it before reading its own keys, so one JSON object fills the whole row. newRow picks the
 * subclass from a Type name, and asType lets a screen test which one it got. Records that only
 * some goods carry go into a name-keyed map through putExtra and come back through getExtra. Bid
 * is a separate record of a buyer's request with its sellers' quotes, with its own parse.
 */
package com.telralor.game.master.goods;

import com.telralor.game.chongnengbase.JsonFields;
import com.telralor.game.data.goods.GoodsBase;
import com.telralor.game.util.ExternalInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/** The detail of one goods item. */
public class GoodsDetail extends GoodsBase {
	/** How the goods are shown and bought. */
	public enum Type {
		/**
		 * newRow compares these constant names with its typeName text, so renaming a constant
		 * changes which rows it builds.
		 */
		None, CustomEquip_Time, WP_Normal, Golden, Bid, CDKey, Equipment_Time
	}

	/** The trade modes by tradeMode. */
	public static final String[] TRADE_MODES = {"卖家发货", "寄售交易", "担保交易"};

	public Type type = Type.None;
	/** A GameCategory.SaleType value. */
	public int saleType;
	/**
	 * Filled from "trade_mode"; TRADE_MODES has three entries, covering the values 0, 1 and 2.
	 */
	public int tradeMode;

	// price and stock; amounts and counts are text as the server sends them
	public String price = "";
	public String totalPrice = "";
	public String quantity = "";
	public String stock = "";
	public String minBuy = "";
	public boolean limitBuy;
	public String limitNum = "";
	public String unitName = "";
	public String qtyRatio = "";
	public int discountFlag;
	public String compensation = "";
	public String guarantee = "";

	// extra services the goods offer
	public boolean hasExtraGuarantee;
	public boolean hasSpeedService;
	public boolean hasExtraDd;

	// region and sale
	public String regionId = "";
	public String serverId = "";
	public String saleId = "";
	public String serverName = "";
	public String areaName = "";
	public String accountKind = "";
	public String camp = "";

	// the seller
	public String sellerId = "";
	public String sellerNickname = "";
	public String sellerLevel = "";
	public String sellerQQ = "";
	public String sellerWeChat = "";
	public int ddShopLevel;
	public int shopType;
	public boolean hideSeller;
	public String sellerRating = "";
	public String sellerNotice = "";
	public String soldCount = "";

	// listing texts and times
	public String tip = "";
	public String tipExtra = "";
	public String acceptStart = "";
	public String acceptEnd = "";
	public String publishDate = "";

	// list-row fields
	public String itemLevel = "";
	public String subServerName = "";
	public String additionalInfo = "";
	public boolean hasDiscount;
	public boolean isInsured;
	public int recommendFlag;
	public int rankValue;
	public String safetyFlag = "";

	/**
	 * Keyed by record name. parse never clears this map, so a record put by an earlier parse of
	 * the same object stays until a new put under that name replaces it.
	 */
	private final HashMap<String, Object> extras = new HashMap<String, Object>();

	public String getTitle() {
		return title;
	}

	public String getPriceText() {
		return priceText;
	}

	public String getAdditionalInfo() {
		return additionalInfo;
	}

	/** What one price buys, e.g. "1000金"; empty when the price is for the whole lot. */
	public String getUnitDesc() {
		return qtyRatio.length() > 0 ? qtyRatio + unitName : "";
	}

	/** A row of a goods list. */
	public static class GoodsItemInfo extends GoodsDetail {
	}

	/** A row of a goods list of that type (a Type name), made as the subclass the type is shown with. */
	public static GoodsItemInfo newRow(String typeName) {
		// Stays None when no constant's name equals typeName, including a null typeName, since
		// name().equals(null) is false.
		Type type = Type.None;
		for (Type t : Type.values()) {
			if (t.name().equals(typeName)) {
				type = t;
			}
		}
		// Golden gives GoldDetail, WP_Normal gives EquipDetail and Equipment_Time gives DdDetail;
		// every other type, None included, gets a plain GoodsItemInfo. For example newRow("CDKey")
		// returns a GoodsItemInfo whose type is CDKey.
		GoodsItemInfo row = type == Type.Golden ? new GoldDetail()
				: type == Type.WP_Normal ? new EquipDetail()
				: type == Type.Equipment_Time ? new DdDetail() : new GoodsItemInfo();
		// parse never writes type, so this is the only place a row gets it.
		row.type = type;
		return row;
	}

	/** Extra records of the goods by name (e.g. "TimeInfo"); null when there is none. */
	public Object getExtra(String name) {
		return extras.get(name);
	}

	public void putExtra(String name, Object value) {
		// A later put under the same name replaces the earlier value.
		extras.put(name, value);
	}

	/** The goods as that subtype, or null when they are not one. */
	public static <T> T asType(GoodsDetail goods, Class<T> cls) {
		// isInstance is false for null, so a null goods also gives null; subclasses count, so
		// asType(row, DdDetail.class) accepts a GoodsItemDetail.
		return cls.isInstance(goods) ? cls.cast(goods) : null;
	}

	/** Gold goods: the price of one unit and the exchange ratio text. */
	public static class GoldDetail extends GoodsItemInfo {
		public float singlePrice;
		public String ratioText = "";

		@Override
		public void parse(JSONObject json) {
			// super.parse runs first so the base fields are set before the gold keys are read;
			// DdDetail and EquipDetail keep the same order.
			super.parse(json);
			singlePrice = JsonFields.getFloat(json, "single_price");
			ratioText = JsonFields.getString(json, "ratio_text");
		}

		public String getRatioText() {
			return ratioText;
		}
	}

	/** A DD (代练) service. */
	public static class DdDetail extends GoodsItemInfo {
		public String packageName = "";
		public String profession = "";
		public String hero = "";
		public String content = "";
		public String notice = "";
		public String promise = "";

		/** Also its time ("TimeInfo") when the service gives one. */
		@Override
		public void parse(JSONObject json) {
			super.parse(json);
			packageName = JsonFields.getString(json, "package_name");
			profession = JsonFields.getString(json, "profession");
			hero = JsonFields.getString(json, "hero");
			content = JsonFields.getString(json, "content");
			notice = JsonFields.getString(json, "notice");
			promise = JsonFields.getString(json, "promise");
			// Either key is enough to create the record; with neither present nothing is put, so a
			// TimeInfo from an earlier parse of this object stays in extras.
			if (json.has("estimated_time") || json.has("finish_time")) {
				TimeInfo time = new TimeInfo();
				time.estimatedTime = JsonFields.getString(json, "estimated_time");
				time.finishTime = JsonFields.getString(json, "finish_time");
				// Read back with getExtra("TimeInfo") and a cast to TimeInfo.
				putExtra("TimeInfo", time);
			}
		}
	}

	/** Equipment goods. */
	public static class EquipDetail extends GoodsItemInfo {
		public String equipType = "";
		public String equipLevel = "";
		public String profession = "";
		public String slot = "";
		public String requirement = "";
		public String requirementExtra = "";

		@Override
		public void parse(JSONObject json) {
			super.parse(json);
			equipType = JsonFields.getString(json, "equip_type");
			equipLevel = JsonFields.getString(json, "equip_level");
			profession = JsonFields.getString(json, "profession");
			slot = JsonFields.getString(json, "slot");
			requirement = JsonFields.getString(json, "requirement");
			requirementExtra = JsonFields.getString(json, "requirement_extra");
		}
	}

	/** How long a DD service takes. */
	public static class TimeInfo {
		public String estimatedTime = "";
		public String finishTime = "";

		public String getEstimatedTime() {
			return estimatedTime;
		}

		public String getFinishTime() {
			return finishTime;
		}
	}

	/** A DD service made of items the buyer orders by count. */
	public static class GoodsItemDetail extends DdDetail {
		public String defaultTime = "";
		public String customBegin = "";
		public String customTarget = "";
		public int matchCount;
		/** 0 until the match detail (its items) is loaded. */
		public int detailStatus;
		/**
		 * Filled only through addItem; the inherited parse does not read items from the JSON, so
		 * the list starts empty.
		 */
		private final ArrayList<Item> items = new ArrayList<Item>();

		public int getMatchCount() {
			return matchCount;
		}

		public int getDetailStatus() {
			return detailStatus;
		}

		public static class Item {
			public String id = "";
			public String name = "";
			public boolean customQuantity;
			public boolean hasResultFee;
			public String resultPrice = "";
			public String laborFee = "";
			public String unit = "";
			public String price = "";
			public String fixedNum = "";
			public String minNum = "";
			public String maxNum = "";
			public boolean countTime;
			public String timePerUnit = "";
			public String finishTime = "";

			public String getFinishTime() {
				return finishTime;
			}
		}

		public int getItemCount() {
			return items.size();
		}

		public Item getItem(int index) {
			// Valid indexes run from 0 to getItemCount() - 1; others make the ArrayList throw
			// IndexOutOfBoundsException.
			return items.get(index);
		}

		public void addItem(Item item) {
			items.add(item);
		}
	}

	/**
	 * Reads the common keys of one goods object and is the first step of every subclass parse.
	 * Most calls pass the field's current value as the fallback; the first four use the
	 * two-argument form instead.
	 */
	public void parse(JSONObject json) {
		dbno = JsonFields.getString(json, "dbno");
		title = JsonFields.getString(json, "title");
		gameId = JsonFields.getString(json, "game");
		// The "price" key is read twice: here into priceText without a fallback, and again below
		// into price with the current price as fallback.
		priceText = JsonFields.getString(json, "price");
		category = JsonFields.getString(json, "category", category);
		saleType = JsonFields.getInt(json, "sale_type", saleType);
		price = JsonFields.getString(json, "price", price);
		stock = JsonFields.getString(json, "stock", stock);
		quantity = JsonFields.getString(json, "quantity", quantity);
		minBuy = JsonFields.getString(json, "min_buy", minBuy);
		unitName = JsonFields.getString(json, "unit_name", unitName);
		qtyRatio = JsonFields.getString(json, "qty_ratio", qtyRatio);
		compensation = JsonFields.getString(json, "compensation", compensation);
		areaName = JsonFields.getString(json, "area_name", areaName);
		serverName = JsonFields.getString(json, "server_name", serverName);
		sellerId = JsonFields.getString(json, "seller_id", sellerId);
		sellerNickname = JsonFields.getString(json, "seller_nickname", sellerNickname);
		sellerLevel = JsonFields.getString(json, "seller_level", sellerLevel);
		soldCount = JsonFields.getString(json, "sold_count", soldCount);
		itemLevel = JsonFields.getString(json, "item_level", itemLevel);
		additionalInfo = JsonFields.getString(json, "additional_info", additionalInfo);
		// These four pass 0 rather than the current value as the fallback; the two flags become
		// true only when the number read is 1.
		hasDiscount = JsonFields.getInt(json, "has_discount", 0) == 1;
		isInsured = JsonFields.getInt(json, "is_insured", 0) == 1;
		recommendFlag = JsonFields.getInt(json, "recommend_flag", 0);
		rankValue = JsonFields.getInt(json, "rank_value", 0);
		safetyFlag = JsonFields.getString(json, "safety_flag", safetyFlag);
		tradeMode = JsonFields.getInt(json, "trade_mode", tradeMode);
		totalPrice = JsonFields.getString(json, "total_price", totalPrice);
		// Booleans go in as 1 or 0 for the fallback and come back true only when the number read
		// is 1; the same pattern holds for the other flags below.
		limitBuy = JsonFields.getInt(json, "limit_buy", limitBuy ? 1 : 0) == 1;
		limitNum = JsonFields.getString(json, "limit_num", limitNum);
		discountFlag = JsonFields.getInt(json, "discount_flag", discountFlag);
		guarantee = JsonFields.getString(json, "guarantee", guarantee);
		hasExtraGuarantee = JsonFields.getInt(json, "has_extra_guarantee", hasExtraGuarantee ? 1 : 0) == 1;
		hasSpeedService = JsonFields.getInt(json, "has_speed_service", hasSpeedService ? 1 : 0) == 1;
		hasExtraDd = JsonFields.getInt(json, "has_extra_dd", hasExtraDd ? 1 : 0) == 1;
		// The ids come from "region" and "server"; areaName and serverName are read from their own
		// name keys.
		regionId = JsonFields.getString(json, "region", regionId);
		serverId = JsonFields.getString(json, "server", serverId);
		saleId = JsonFields.getString(json, "sale_id", saleId);
		subServerName = JsonFields.getString(json, "sub_server_name", subServerName);
		accountKind = JsonFields.getString(json, "account_kind", accountKind);
		camp = JsonFields.getString(json, "camp", camp);
		sellerQQ = JsonFields.getString(json, "seller_qq", sellerQQ);
		sellerWeChat = JsonFields.getString(json, "seller_wechat", sellerWeChat);
		ddShopLevel = JsonFields.getInt(json, "dd_shop_level", ddShopLevel);
		shopType = JsonFields.getInt(json, "shop_type", shopType);
		hideSeller = JsonFields.getInt(json, "hide_seller", hideSeller ? 1 : 0) == 1;
		sellerRating = JsonFields.getString(json, "seller_rating", sellerRating);
		sellerNotice = JsonFields.getString(json, "seller_notice", sellerNotice);
		tip = JsonFields.getString(json, "tip", tip);
		tipExtra = JsonFields.getString(json, "tip_extra", tipExtra);
		acceptStart = JsonFields.getString(json, "accept_start", acceptStart);
		acceptEnd = JsonFields.getString(json, "accept_end", acceptEnd);
		publishDate = JsonFields.getString(json, "publish_date", publishDate);
	}

	/** A bid (悬赏): a buyer's request with a price, and the sellers' quotes on it. */
	public static class Bid {
		public String bidId = "";
		public String gameId = "";
		public String title = "";
		public String price = "";
		public String additionalInfo = "";
		public String summary = "";
		private final ArrayList<ExternalInfo> quotes = new ArrayList<ExternalInfo>();

		/**
		 * Unlike GoodsDetail.parse, every key here uses the two-argument getString.
		 */
		public void parse(JSONObject json) {
			bidId = JsonFields.getString(json, "bid_id");
			gameId = JsonFields.getString(json, "game");
			title = JsonFields.getString(json, "title");
			price = JsonFields.getString(json, "price");
			additionalInfo = JsonFields.getString(json, "additional_info");
			summary = JsonFields.getString(json, "summary");
			// Cleared first, so a repeated parse replaces the quotes instead of adding to them.
			quotes.clear();
			// optJSONArray gives null for a missing or non-array "quotes", which leaves the list
			// empty.
			JSONArray array = json.optJSONArray("quotes");
			for (int i = 0; array != null && i < array.length(); i++) {
				ExternalInfo quote = new ExternalInfo();
				// Each element is taken as a JSON object, and its fields are left to
				// ExternalInfo.parse.
				quote.parse(array.optJSONObject(i));
				quotes.add(quote);
			}
		}

		public String getTitle() {
			return title;
		}

		public String getPrice() {
			return price;
		}

		public String getAdditionalInfo() {
			return additionalInfo;
		}

		public int getQuoteCount() {
			return quotes.size();
		}

		public ExternalInfo getQuote(int index) {
			// Valid indexes run from 0 to getQuoteCount() - 1.
			return quotes.get(index);
		}
	}
}
