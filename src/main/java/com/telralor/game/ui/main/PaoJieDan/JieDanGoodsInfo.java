/*
 * Holds one jiedan job and reads it from JSON in two stages: parse fills the few list-row fields
 * from a list entry, and parseDetail later overwrites and extends the same object from a detail
 * response. Fields start as empty strings, zero, false or an empty item list, so a job read only
 * from the list still has defaults for everything else. extraPairs and picUris stay null until a
 * detail carries them.
 */
package com.telralor.game.ui.main.PaoJieDan;

import com.telralor.game.chongnengbase.JsonFields;
import com.telralor.game.chongnengbase.ext_basic.NamePairsList;
import com.telralor.game.data.order.OrderInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** The jiedan (take-order) jobs: a boosting order a seller may take for a deposit. */
public class JieDanGoodsInfo {
	public static class GoodsItem {
		public String game = "";
		public String title = "";
		/** The id of the user who handed the job out. */
		public String ownerAccount = "";
		public String orderId = "";
		public String summary = "";
		public String deadline = "";
		public String penaltyTitle = "";
		public String area = "";
		public String server = "";
		public String roleName = "";
		public String remark = "";
		public String itemsDesc = "";
		public String warning = "";
		public String depositConfig = "";
		public String agentFlag = "";
		public float price;
		public float compensateAmount;
		public float guaranteeAmount;
		public float penaltyAmount;
		public int requiredHours;
		public int sourceType;
		public boolean hasPenalty;
		/**
		 * Null until a detail has an "extra" object; then one name/value pair per key, in that
		 * object's key order.
		 */
		public NamePairsList extraPairs;
		public List<OrderInfo.DdItemInfo> items = new ArrayList<OrderInfo.DdItemInfo>();
		/**
		 * Null until a detail carries a non-empty "pics" array; then one entry per array element.
		 */
		public String[] picUris;

		/** A row of the job list. */
		static GoodsItem parse(JSONObject json) {
			GoodsItem item = new GoodsItem();
			item.orderId = JsonFields.getString(json, "orderno");
			item.game = JsonFields.getString(json, "game");
			item.title = JsonFields.getString(json, "title");
			item.summary = JsonFields.getString(json, "summary");
			item.price = JsonFields.getFloat(json, "price");
			item.sourceType = JsonFields.getInt(json, "source_type");
			item.ownerAccount = JsonFields.getString(json, "owner_userid");
			return item;
		}

		/** Fills the job from its detail (/Paojiedan/detail). */
		public static void parseDetail(GoodsItem item, JSONObject json) {
			// Without a "detail" object the item stays as parse left it.
			JSONObject detail = json.optJSONObject("detail");
			if (detail == null) {
				return;
			}
			// Only the title passes the current value as fallback, so a detail without a title
			// keeps the list's title; the other fields use the two-argument read.
			item.title = JsonFields.getString(detail, "title", item.title);
			item.ownerAccount = JsonFields.getString(detail, "owner_userid");
			item.summary = JsonFields.getString(detail, "summary");
			item.deadline = JsonFields.getString(detail, "deadline");
			item.area = JsonFields.getString(detail, "area");
			item.server = JsonFields.getString(detail, "server");
			item.roleName = JsonFields.getString(detail, "role_name");
			item.remark = JsonFields.getString(detail, "remark");
			item.itemsDesc = JsonFields.getString(detail, "items_desc");
			item.warning = JsonFields.getString(detail, "warning");
			item.depositConfig = JsonFields.getString(detail, "deposit_config");
			item.agentFlag = JsonFields.getString(detail, "agent_flag");
			item.price = JsonFields.getFloat(detail, "price");
			item.compensateAmount = JsonFields.getFloat(detail, "compensate");
			item.guaranteeAmount = JsonFields.getFloat(detail, "guarantee");
			item.requiredHours = JsonFields.getInt(detail, "required_hours");
			// Only the integer 1 means a penalty; 0 or any other value gives false.
			item.hasPenalty = JsonFields.getInt(detail, "has_penalty") == 1;
			item.penaltyTitle = JsonFields.getString(detail, "penalty_title");
			item.penaltyAmount = JsonFields.getFloat(detail, "penalty_amount");
			JSONObject extra = detail.optJSONObject("extra");
			if (extra != null) {
				item.extraPairs = new NamePairsList();
				for (Iterator<String> keys = extra.keys(); keys.hasNext();) {
					String key = keys.next();
					item.extraPairs.add(key, extra.optString(key));
				}
			}
			// Cleared first so reading a detail twice does not append its items again.
			item.items.clear();
			JSONArray items = detail.optJSONArray("items");
			for (int i = 0; items != null && i < items.length(); i++) {
				OrderInfo.DdItemInfo info = new OrderInfo.DdItemInfo();
				info.parse(items.optJSONObject(i));
				item.items.add(info);
			}
			JSONArray pics = detail.optJSONArray("pics");
			// An empty or missing array leaves picUris as it was instead of setting an empty
			// array.
			if (pics != null && pics.length() > 0) {
				item.picUris = new String[pics.length()];
				for (int i = 0; i < pics.length(); i++) {
					item.picUris[i] = pics.optString(i);
				}
			}
		}
	}
}
