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
		public NamePairsList extraPairs;
		public List<OrderInfo.DdItemInfo> items = new ArrayList<OrderInfo.DdItemInfo>();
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
			JSONObject d = json.optJSONObject("detail");
			if (d == null) {
				return;
			}
			item.title = JsonFields.getString(d, "title", item.title);
			item.ownerAccount = JsonFields.getString(d, "owner_userid");
			item.summary = JsonFields.getString(d, "summary");
			item.deadline = JsonFields.getString(d, "deadline");
			item.area = JsonFields.getString(d, "area");
			item.server = JsonFields.getString(d, "server");
			item.roleName = JsonFields.getString(d, "role_name");
			item.remark = JsonFields.getString(d, "remark");
			item.itemsDesc = JsonFields.getString(d, "items_desc");
			item.warning = JsonFields.getString(d, "warning");
			item.depositConfig = JsonFields.getString(d, "deposit_config");
			item.agentFlag = JsonFields.getString(d, "agent_flag");
			item.price = JsonFields.getFloat(d, "price");
			item.compensateAmount = JsonFields.getFloat(d, "compensate");
			item.guaranteeAmount = JsonFields.getFloat(d, "guarantee");
			item.requiredHours = JsonFields.getInt(d, "required_hours");
			item.hasPenalty = JsonFields.getInt(d, "has_penalty") == 1;
			item.penaltyTitle = JsonFields.getString(d, "penalty_title");
			item.penaltyAmount = JsonFields.getFloat(d, "penalty_amount");
			JSONObject extra = d.optJSONObject("extra");
			if (extra != null) {
				item.extraPairs = new NamePairsList();
				for (Iterator<String> keys = extra.keys(); keys.hasNext();) {
					String key = keys.next();
					item.extraPairs.add(key, extra.optString(key));
				}
			}
			item.items.clear();
			JSONArray items = d.optJSONArray("items");
			for (int i = 0; items != null && i < items.length(); i++) {
				OrderInfo.DdItemInfo info = new OrderInfo.DdItemInfo();
				info.parse(items.optJSONObject(i));
				item.items.add(info);
			}
			JSONArray pics = d.optJSONArray("pics");
			if (pics != null && pics.length() > 0) {
				item.picUris = new String[pics.length()];
				for (int i = 0; i < pics.length(); i++) {
					item.picUris[i] = pics.optString(i);
				}
			}
		}
	}
}
