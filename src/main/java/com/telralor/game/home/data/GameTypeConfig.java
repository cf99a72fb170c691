package com.telralor.game.home.data;

/**
 * How one sale type of a game trades: which list it uses (tradeType, e.g. "BuyJB") and whether its
 * goods are accounts (accountType 3).
 */
public class GameTypeConfig {
	public String gameKey = "";
	public String typeKey = "";
	public String tradeType = "";
	/**
	 * 3 marks a sale type that trades accounts (see ChannelData.hasAccountType).
	 */
	public int accountType;
}
