/*
 * Saves one promotion record as a single text preference and reads it back, optionally only for a
 * given game and item. save() overwrites the previous record and load() parses it. clear(), which
 * dispose() also runs, removes it.
 */
package com.telralor.game.promotion;

import android.content.Context;

import com.telralor.game.AppPrefs;
import com.telralor.game.base.ManagedComponent;

/**
 * 本地保存的购买活动信息.
 */
public class PromotionStore extends ManagedComponent {
	public static class PromotionInfo {
		public String gameId;
		public String itemId;
		public String priceText;
		public String typeName;
		public String startTime;
		public String endTime;
		public String promoterId = "";
		public String sellerUuid = "";
		public String tradeKey = "";
		public String tradeCode = "";
	}
	
	public PromotionStore(Context context) {
		super(context);
	}
	
	/**
	 * Stored as ten "=value" fields joined by ';', in the order game, item, type, price, start,
	 * end, promoter, seller, trade key, trade code. Note that price comes after type.
	 */
	public void save(PromotionInfo info) {
		// Null fields are written as empty. A value containing ';' would split into extra parts on
		// load and shift every field after it.
		String text = String.format("=%s;=%s;=%s;=%s;=%s;=%s;=%s;=%s;=%s;=%s",
				(info.gameId == null ? "" : info.gameId),
				(info.itemId == null ? "" : info.itemId),
				(info.typeName == null ? "" : info.typeName),
				(info.priceText == null ? "" : info.priceText),
				(info.startTime == null ? "" : info.startTime),
				(info.endTime == null ? "" : info.endTime),
				(info.promoterId == null ? "" : info.promoterId),
				(info.sellerUuid == null ? "" : info.sellerUuid),
				(info.tradeKey == null ? "" : info.tradeKey),
				(info.tradeCode == null ? "" : info.tradeCode));
		AppPrefs.put("buy_promotion_info", text);
	}
	
	public PromotionInfo load(String gameId, String itemId) {
		String text = AppPrefs.get("buy_promotion_info");
		if (text == null || text.length() == 0) {
			return null;
		}
		// A record written before the last four fields were added has only 6 parts and is not
		// used.
		String[] parts = text.split(";");
		if (parts.length < 10) {
			return null;
		}
		// substring(1) strips the leading '=' that each field was written with.
		String theGame = parts[0].substring(1);
		String theItem = parts[1].substring(1);
		// If either gameId or itemId is null, the stored record is returned without matching;
		// otherwise both must equal the stored ones.
		if (gameId != null && itemId != null && (!theGame.equals(gameId) || !theItem.equals(itemId))) {
			return null;
		}
		PromotionInfo info = new PromotionInfo();
		info.gameId = theGame;
		info.itemId = theItem;
		info.typeName = parts[2].substring(1);
		info.priceText = parts[3].substring(1);
		info.startTime = parts[4].substring(1);
		info.endTime = parts[5].substring(1);
		info.promoterId = parts[6].substring(1);
		info.sellerUuid = parts[7].substring(1);
		info.tradeKey = parts[8].substring(1);
		info.tradeCode = parts[9].substring(1);
		
		return info;
	}
	
	/**
	 * Static, so it can be called without an instance; it removes the record under the same key
	 * that save() and load() use.
	 */
	public static void clear() {
		AppPrefs.remove("buy_promotion_info");
	}

	@Override
	public void dispose() {
		clear();
	}
}
