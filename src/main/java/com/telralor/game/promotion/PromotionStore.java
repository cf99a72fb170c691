package com.telralor.game.promotion;

import android.content.Context;

import com.telralor.game.AppPrefs;
import com.telralor.game.base.ManagedComponent;

/**
 * 本地保存的购买活动信息.
 */
public class PromotionStore extends ManagedComponent {
	/**
	 * All fields are free text. None of them may contain ';', because save joins them with it.
	 */
	public static class PromotionInfo {
		public String gameId;
		public String itemId;
		public String priceText;
		public String typeName;
		public String startTime;
		public String endTime;
	}
	
	public PromotionStore(Context context) {
		super(context);
	}
	
	/**
	 * Stored as six "=value" fields joined by ';', in the order game, item, type, price, start,
	 * end. Note that price comes after type.
	 */
	public void save(PromotionInfo info) {
		String text = String.format("=%s;=%s;=%s;=%s;=%s;=%s",
				(info.gameId == null ? "" : info.gameId),
				(info.itemId == null ? "" : info.itemId),
				(info.typeName == null ? "" : info.typeName),
				(info.priceText == null ? "" : info.priceText),
				(info.startTime == null ? "" : info.startTime),
				(info.endTime == null ? "" : info.endTime));
		AppPrefs.put("buy_promotion_info", text);
	}
	
	public PromotionInfo load(String gameId, String itemId) {
		String text = AppPrefs.get("buy_promotion_info");
		if (text == null || text.length() == 0) {
			return null;
		}
		// split drops trailing empty strings, so an empty endTime gives only 5 parts and load
		// returns null.
		String[] parts = text.split(";");
		if (parts.length < 6) {
			return null;
		}
		// substring(1) strips the leading '=' written by save.
		String theGame = parts[0].substring(1);
		String theItem = parts[1].substring(1);
		// When either id is null the stored record is returned without matching.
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
		
		return info;
	}
	
	/**
	 * A single shared key, so saving a new promotion overwrites the previous one.
	 */
	public static void clear() {
		AppPrefs.remove("buy_promotion_info");
	}

	@Override
	public void dispose() {
		clear();
	}
}
