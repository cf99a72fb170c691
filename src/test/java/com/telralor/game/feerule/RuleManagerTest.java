/*
 * Tests the fee and rank rules that the RuleManager singleton loads from the test server, and
 * FeeTable tier parsing on its own. The update helper requests one rule type and blocks until
 * onUpdated reports whether that load succeeded. Fee lookups take a tier by value, scale it by the
 * tier's ratio, round and clamp it; a value outside every tier leaves the caller's fallback fee.
 */
package com.telralor.game.feerule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.telralor.game.ServerTestBase;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class RuleManagerTest extends ServerTestBase {

	/**
	 * isAttached returns true so the answer is always delivered; result stays null until onUpdated
	 * runs.
	 */
	private boolean update(int type) throws Exception {
		final Boolean[] result = new Boolean[1];
		RuleManager.getInstance().updateRules(type, new RuleManager.RuleCallback() {
			public boolean isAttached() {
				return true;
			}

			public void onUpdated(int t, boolean ok) {
				result[0] = ok;
			}
		});
		waitFor(() -> result[0] != null);
		return result[0];
	}

	@Test
	public void feeRulesFromTheServerPriceGoodsAndJobs() throws Exception {
		assertTrue(update(RuleManager.TYPE_FEE));
		FeeRules.TypeRule mall = RuleManager.getInstance().getRules().getRule(FeeRules.MALL);
		// goods: rank 23 rounded up to 25, times 0.1 = 2.5, rounded up to 3
		assertEquals(3, mall.calculateFee(0, false, 23, -1));
		// jobs: 23 * 0.2 + 3 = 7.6 -> 8; an offer search at rank 0 counts as rank 1
		assertEquals(8, mall.calculateFee(1, false, 23, -1));
		// With the flag set, rank 0 counts as 1: 1 * 0.2 + 3 = 3.2, rounded up to 4.
		assertEquals(4, mall.calculateFee(1, true, 0, -1));
		// outside every tier the caller's own fee stays
		assertEquals(-1, mall.calculateFee(0, false, 5000, -1));
		// no wp or dd table: the common one
		assertEquals(2, RuleManager.getInstance().getRules().getRule(FeeRules.SERVICE_BUYER).calculateFee(1, false, 9, -1));
	}

	@Test
	public void anUnreadableFeeAnswerFallsBackToTheBasicRules() throws Exception {
		assertTrue(update(RuleManager.TYPE_BASIC));
		assertTrue(update(RuleManager.TYPE_FEE));
		// Basic rules were loaded first, so when an empty fee_rules object makes the fee update
		// fail, the fee lookups fall back to them.
		server.state.put("fee_rules", new JSONObject());
		assertFalse(update(RuleManager.TYPE_FEE));
		assertEquals(5, RuleManager.getInstance().getRules().getRule(FeeRules.DEPOSIT_NOSTOCK).calculateFee(0, false, 50, -1));
	}

	@Test
	public void basicRulesGiveRankLimitsClampedToOneToFive() throws Exception {
		assertTrue(update(RuleManager.TYPE_BASIC));
		RankTable rank = RuleManager.getInstance().getRank();
		// 300 falls in the top band and 0 in the lowest.
		assertEquals(RankTable.RANK_DIAMOND, rank.getUpperRank(300));
		assertEquals(RankTable.RANK_STAR, rank.getUpperRank(0));
		assertEquals(RankTable.RANK_SILVER, rank.getLowerRank(120));
		// Limits stay between one and five inside a rank's band; a value beyond the band, such as
		// 300 for the star rank, gives 0.
		assertEquals(2, rank.getLimit(RankTable.RANK_STAR, 100));
		assertEquals(1, rank.getLimit(RankTable.RANK_STAR, 10));
		assertEquals(5, rank.getLimit(RankTable.RANK_GOLD, 600));
		assertEquals(0, rank.getLimit(RankTable.RANK_STAR, 300));
	}

	@Test
	public void tiersRoundAndClamp() throws Exception {
		FeeTable table = FeeTable.parse(new JSONArray(
				"[{\"low\":0,\"high\":99,\"ratio\":\"1\",\"round_down\":\"10\",\"min\":20,\"max\":60}]"));
		// 17 * 1 = 17, rounded down to 10, then raised to the minimum 20; 57 rounds down to 50; 99
		// rounds down to 90 and is capped at 60; 100 is outside the tier, so found is false.
		assertEquals(20f, table.lookup(17).value, 0.001);
		assertEquals(50f, table.lookup(57).value, 0.001);
		assertEquals(60f, table.lookup(99).value, 0.001);
		assertEquals(false, table.lookup(100).found);
		// at or below the offset, rounding up leaves no level to charge for
		table = FeeTable.parse(new JSONArray("[{\"low\":0,\"high\":99,\"ratio\":\"1\",\"round_up\":\"5\",\"offset\":10}]"));
		assertEquals(0f, table.lookup(10).value, 0.001);
		assertEquals(0f, table.lookup(7).value, 0.001);
		// 17 minus the offset 10 is 7, rounded up to a multiple of 5 gives 10.
		assertEquals(10f, table.lookup(17).value, 0.001);
	}
}
