/*
 * Parses a JSON array of rank ranges into FeeTier objects and computes a fee for a rank from the
 * first range that contains it. Each tier shifts the rank by offset, can round it to a step,
 * multiplies it by ratio, adds valve and clamps the result to min and max. add keeps minLevel and
 * maxLevel as the outermost bounds over all tiers. covers answers range membership without
 * computing a value.
 */
package com.telralor.game.feerule;

import com.telralor.game.chongnengbase.JsonFields;
import com.telralor.game.utils.IntParser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeeTable {
	private static final int MODE_NONE = 0;		//不处理
	private static final int MODE_UP = 1;		//进位
	private static final int MODE_DOWN = 2;		//舍去
	
	static class FeeTier {
		public int low;
		public int high;
		
		public int min;
		public int max;
		
		public int offset;

		public float rate;  //费率
		public boolean hasRate = false;
		public int roundMode = 0;  //0-不处理，1-round_up,2-round_down
		public int roundStep;
		public int valve;
		
		public boolean contains(int v) {
			return v >= low && v <= high;
		}
		
		/**
		 * Rounds up to the next multiple of step. With step 3, 20 gives floorDiv(19,3)+1 = 7,
		 * which makes 21, while 21 stays 21 and 0 stays 0. Steps of 0 or 1 return v unchanged.
		 */
		private int roundUp(int v, int step) {
			if (step <= 1) {
				return v;
			}
			int down = v;
			int up = Math.floorDiv(down-1, step) + 1;
			return up*step;
		}
		
		private int roundDown(int v, int step) {
			if (step <= 1) {
				return v;
			}
			// Integer division truncates toward zero, so with step 3, 20 gives 18 and -5 gives -3.
			int down = v/step;
			return down*step;
		}
		
		/**
		 * Worked case: rank 25, offset 5, round_up 3, ratio 0.5, valve 2 and max 10 give lv 21,
		 * then 10.5, then 12.5, clamped to 10. Without a ratio only valve counts. Both clamps
		 * compare the truncated value, and a min or max that keeps its sentinel is skipped.
		 */
		public float calculate(int rank) {
			float r = 0;
			
			int lv = rank-offset;
			
			if (hasRate) {
				if (roundMode == MODE_UP) {  //进位
					lv = roundUp(lv, roundStep);
				} else if (roundMode == MODE_DOWN) {  //舍去
					lv = roundDown(lv, roundStep);
				}
				r = lv * rate; 
			}
			r += valve;
			
			int fee = (int)r;
			if (max != Integer.MAX_VALUE && fee >= max) {
				r = max; 
			}
			if (min != Integer.MIN_VALUE && (int)r < min) {
				r = min; 
			}
			
			return r;
		}
	}

	private int minLevel = Integer.MIN_VALUE;
	private int maxLevel = Integer.MAX_VALUE;
	
	ArrayList<FeeTier> tiers = new ArrayList<FeeTier>();

	public static FeeTable parse(JSONArray arr) {
		FeeTable result = null;
		try {
			result = new FeeTable();
			
			int count = arr.length();
			for (int i=0; i<count; ++i) {
				JSONObject obj = (JSONObject)arr.get(i);
				
				FeeTier tier = new FeeTier();
				// A missing low or high leaves that side open, so a tier with neither matches
				// every rank.
				tier.low = JsonFields.getInt(obj, "low", Integer.MIN_VALUE);
				tier.high = JsonFields.getInt(obj, "high", Integer.MAX_VALUE);
				
				tier.min = JsonFields.getInt(obj, "min", Integer.MIN_VALUE);
				tier.max = JsonFields.getInt(obj, "max", Integer.MAX_VALUE);

				tier.offset = JsonFields.getInt(obj, "offset", 0);
				
				String tierRate = JsonFields.getString(obj, "ratio", "");
				if (!tierRate.equals("")) {
					tier.hasRate = true;
					tier.rate = IntParser.toFloat(tierRate);
				}
				
				String roundStep = JsonFields.getString(obj, "round_up", "");
				tier.roundStep = IntParser.toInt(roundStep); 
				
				// round_up wins when both keys are present; round_down is read only when round_up
				// is empty.
				if (!roundStep.equals("")) {
					tier.roundMode = MODE_UP;
					tier.roundStep = IntParser.toInt(roundStep); 
				} else {
					roundStep = JsonFields.getString(obj, "round_down", "");
					if (!roundStep.equals("")) {
						tier.roundMode = MODE_DOWN;
						tier.roundStep = IntParser.toInt(roundStep);
					}
				}
				
				tier.valve = JsonFields.getInt(obj, "valve", 0);
				result.add(tier);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}
	
	private void add(FeeTier tier) {
		updateBounds(tier) ;
		tiers.add(tier);
	}
	
	private void updateBounds(FeeTier tier)
	{
		if (tiers.size() == 0)
		{
			minLevel = tier.low ;
			maxLevel = tier.high ;
		}
		else
		{
			if (minLevel > tier.low)
			{
				minLevel = tier.low ;
			}
			
			if (maxLevel < tier.high)
			{
				maxLevel = tier.high ;
			}
		}
	}
	
	public class FeeResult {
		public boolean found = false;
		public float value = 0;
	}
	
	/**
	 * Tiers are searched in array order, so where ranges overlap the earlier one decides.
	 */
	public FeeResult lookup(int rankValue) {
		FeeResult result = new FeeResult();
		
		int count = tiers.size();
		for (int i=0; i<count; ++i) {
			FeeTier tier = tiers.get(i);
			if (tier.contains(rankValue)) {
				result.found = true;
				result.value = tier.calculate(rankValue);
				break;
			}
		}	
		return result;
	}
	
	public int getMinLevel()
	{
		return minLevel ;
	}
	
	public int getMaxLevel()
	{
		return maxLevel ;
	}
	
	public boolean covers(int rankValue)
	{
		boolean ret = false ;
		int count = tiers.size();
		for (int i=0; i<count; ++i) {
			FeeTier tier = tiers.get(i);
			if (tier.contains(rankValue)) {
				ret = true ;
				break ;
			}
		}	
		return ret ;	
	}
}
