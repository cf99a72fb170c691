/*
 * Holds a shop and a game id set by its caller, and renders them as text lines whenever getText is
 * called.
 */
package com.telralor.game.ui.personalshop;

import com.telralor.game.GameApp;
import com.telralor.game.master.shop.ShopInfo;
import com.telralor.game.roots.SimplePage;

/** A seller's shop in one game: its name, credit, rating and notice. */
public class PersonalShopFragment extends SimplePage {
	private String gameId = "";
	/**
	 * Starts as an empty ShopInfo, so getText has an object to read before setShopInfo is called.
	 */
	private ShopInfo shop = new ShopInfo();

	public PersonalShopFragment() {
		super("卖家店铺", "");
	}

	public void setGameId(String gameId) {
		this.gameId = gameId;
	}

	public void setShopInfo(ShopInfo shop) {
		this.shop = shop;
	}

	public ShopInfo getShopInfo() {
		return shop;
	}

	@Override
	protected String getText() {
		// The game name is looked up by gameId through the game manager. The notice line is left
		// out when the notice is empty.
		return shop.name + "\n游戏: " + GameApp.getGameManager(null).getGameName(gameId) + "\n信用等级: " + shop.creditLevel
				+ "\n好评率: " + shop.rating + (shop.notice.length() > 0 ? "\n公告: " + shop.notice : "");
	}
}
