package com.telralor.game.model.goods;

/** The speed-up options of DD goods. */
public class UpSpeedOption {
	/**
	 * Text fields start empty, not null; price and priceMode start at 0.
	 */
	public static class Item {
		public float price;
		public String sellTitle = "";
		public String buttonValue = "";
		/** 1: price is a rate of the order price. */
		public int priceMode;
	}
}
