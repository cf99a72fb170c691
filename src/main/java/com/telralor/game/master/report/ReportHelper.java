/*
 * Logs an empty search on the server with its game, category and keyword.
 */
package com.telralor.game.master.report;

import com.telralor.game.master.game.category.GameCategory;
import com.telralor.game.net.ApiRequest;

/** Tells the server a goods search found nothing. */
public class ReportHelper {
	public static void reportEmpty(GameCategory category, String keyword) {
		ApiRequest request = new ApiRequest(ApiRequest.baseUrl + "/applog/log_empty_search", 0);
		// A null category sends empty game and category values.
		request.addParam("game", category == null ? "" : category.gameId);
		request.addParam("category", category == null ? "" : category.categoryId);
		request.addParam("keyword", keyword);
		// No callback is given, so the answer is not read.
		request.send(null);
	}
}
