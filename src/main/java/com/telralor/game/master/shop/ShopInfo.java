package com.telralor.game.master.shop;

/** A seller's shop as the goods detail knows it. */
public class ShopInfo {
	/**
	 * All fields start empty, so readers need no null checks unless a field is set to null.
	 */
	public String name = "";
	public String account = "";
	public String creditLevel = "";
	public String rating = "";
	public String notice = "";
}
