package com.telralor.game.core.product;

/** Holder of a product's game description. */
public class ProductInfo {

	/** Which game, platform, channel and server an order or product is for. */
	public static class GameInfo implements java.io.Serializable {
		/**
		 * Every field starts as an empty string rather than null.
		 */
		public String gameId = "";
		public String gameType = "";
		public String platform = "";
		public String channel = "";
		public String code = "";
		public String name = "";
	}
}
