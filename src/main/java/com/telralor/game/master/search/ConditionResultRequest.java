package com.telralor.game.master.search;

/** A goods list narrowed by search conditions (pairs of keys and values). */
public class ConditionResultRequest extends SimpleSearchRequest {
	public ConditionResultRequest(String sortKey) {
		super(sortKey);
	}

	public void setConditions(String[] values, String[] keys) {
		// Pairs go by index. The longer array's extra entries add nothing, and neither does a null
		// array.
		for (int i = 0; values != null && keys != null && i < values.length && i < keys.length; i++) {
			extraParams.put(keys[i], values[i]);
		}
	}
}
