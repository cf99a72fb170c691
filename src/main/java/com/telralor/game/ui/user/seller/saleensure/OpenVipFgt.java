/*
 * Lists the seller VIP packages from /mallvip/vip_list, one row per package showing its name,
 * annual fee and deposit. Picking a row opens VipItemDetailFgt for that package. readRows adds
 * each package to items in the same order as its row, so the picked position indexes the right
 * package.
 */
package com.telralor.game.ui.user.seller.saleensure;

import com.telralor.game.chongnengbase.JsonFields;
import com.telralor.game.net.ApiRequest;
import com.telralor.game.ui.user.seller.sellgoods.PickListFragment;
import com.telralor.game.util.FragmentNavigator;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/** 开通VIP: the seller VIP packages (/mallvip/vip_list); a package opens its detail and purchase page. */
public class OpenVipFgt extends PickListFragment {

	/** One VIP package: its prices in yuan and the credit it adds. */
	public static class VipItem {
		public String id = "";
		public String name = "";
		public int creditAdd;
		public int annualFee;
		public int deposit;
	}

	/**
	 * Kept in row order so that onPicked can look up a package by list position.
	 */
	private final ArrayList<VipItem> items = new ArrayList<VipItem>();

	public OpenVipFgt() {
		super("开通VIP");
	}

	@Override
	protected ApiRequest createRequest() {
		return new ApiRequest(ApiRequest.baseUrl + "/mallvip/vip_list", 0);
	}

	@Override
	protected ArrayList<String> readRows(JSONObject json) {
		JSONArray array = json.optJSONArray("items");
		ArrayList<String> rows = new ArrayList<String>();
		// A missing items array yields no rows, and the base class then shows its empty view.
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject row = array.optJSONObject(i);
			VipItem item = new VipItem();
			item.id = JsonFields.getString(row, "id");
			item.name = JsonFields.getString(row, "name");
			item.creditAdd = JsonFields.getInt(row, "credit_add");
			item.annualFee = JsonFields.getInt(row, "annual_fee");
			item.deposit = JsonFields.getInt(row, "deposit");
			items.add(item);
			// Example: a package 金牌 with an annual fee of 300 and a deposit of 1000 shows as "金牌
			// 年费300元  保证金1000元".
			rows.add(item.name + "  年费" + item.annualFee + "元  保证金" + item.deposit + "元");
		}
		return rows;
	}

	@Override
	protected void onPicked(int position) {
		FragmentNavigator.open(this, new VipItemDetailFgt(items.get(position)), 0, false);
	}
}
