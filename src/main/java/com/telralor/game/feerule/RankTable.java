/*
 * Keeps one FeeTable per rank kind, read from the "common" array under each name in the "rank"
 * object. It uses these tables to classify a rank value and to derive a limit from it.
 */
package com.telralor.game.feerule;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RankTable {

	public final static int RANK_STAR = 0;  //星
	public final static int RANK_DIAMOND = 1;  //钻
	public final static int RANK_CROWN = 2;  //皇冠
	public final static int RANK_COPPER = 3;  //铜牌
	public final static int RANK_SILVER = 4;  //银牌
	public final static int RANK_GOLD = 5;  //金牌
	
	private static final int RANK_COUNT = RANK_GOLD+1;
	
	private static final String[] rankNames = { "star", "diamond", "crown", "copper", "silver", "gold" };
	private FeeTable[] tables = new FeeTable[RANK_COUNT];
	
	/**
	 * Always returns true. On a JSON error, the tables parsed before the error stay set.
	 */
	public boolean parse(JSONObject result) {
		try {
			JSONObject rank = (JSONObject)result.get("rank");
			
			for (int i=0; i<RANK_COUNT; ++i) {
				Object obj = rank.opt(rankNames[i]);
				if (obj != null) {
					JSONObject jsonRank = (JSONObject)obj;
					JSONArray jsonArr = (JSONArray)jsonRank.get("common");
					
					tables[i] = FeeTable.parse(jsonArr);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return true;
	}
	
	/**
	 * Checks star, diamond and crown in that order and returns the first whose table covers the
	 * rank, or RANK_STAR if none does. getLowerRank does the same from copper to gold.
	 */
	public int getUpperRank(int rank) {
		for (int i=RANK_STAR ; i<=RANK_CROWN; ++i) {
			if (tables[i] != null && tables[i].covers(rank)) {
				return i;
			}
		}
		return RANK_STAR;
	}
	
	public int getLowerRank(int rank) {
		for (int i=RANK_COPPER ; i<=RANK_GOLD; ++i) {
			if (tables[i] != null && tables[i].covers(rank)) {
				return i;
			}
		}
		return RANK_COPPER;
	}
	
	public int getLimit(int type, int rank) {
		if (tables[type] == null) {
			return 0;
		}
		FeeTable.FeeResult result = tables[type].lookup(rank);
		if (!result.found) {
			return 0;
		}
		// The value is truncated, then 0 becomes 1 and anything above 5 becomes 5, so 7.8 gives 5.
		int v = (int)result.value;
		if (v == 0) {
			v = 1;
		}
		return (v > 5) ? 5 : v;
	}
}
