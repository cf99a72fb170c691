package com.telralor.game.core.order.deposit;

/** The kinds of deposit a seller holds for an order. */
public class DepositType {
	public static final int NO_STOCK = 0;
	public static final int COMPLETE = 1;
	public static final int DDSAFE = 2;
	private static final String[] NAMES = {"无货保证金", "完成保证金", "安全保证金"};

	public static String getName(int kind) {
		// An unknown kind gives empty text instead of throwing.
		return kind >= 0 && kind < NAMES.length ? NAMES[kind] : "";
	}
}
