/*
 * Builds each sort tab's page as a condition-based request, using the inherited tab keys for
 * sorting and the arrays from setSortArrays as the conditions.
 */
package com.telralor.game.ui.main.WP;

import android.content.Context;

import com.telralor.game.ui.goodslist.GoodsListBase;
import com.telralor.game.master.search.ConditionResultRequest;

public class ConditionWPMatchResultFragment extends NormalWPResultFragment {

	String[] sortValues = null;
	String[] sortKeys = null;

	/**
	 * Pages read these arrays only when createPage builds them, so this must be called before
	 * setupPages runs; pages already built keep the arrays they were given.
	 */
	public void setSortArrays(String[] sortValues, String[] sortKeys) {
		this.sortValues = sortValues;
		this.sortKeys = sortKeys;
	}

	@Override
	public GoodsListBase createPage(Context ctx, int which) {
		ConditionResultRequest page = new ConditionResultRequest(tabKeys[which]);

		page.setConditions(sortValues, sortKeys);

		return page;
	}

}
