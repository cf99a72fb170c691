/*
 * Lists a category's packages from /product/taocan_list, hands the picked package's id and name to
 * the listener, then pops itself off the back stack. init must be called before the view is
 * created: the request reads the game and category ids then, and onPicked calls the listener
 * directly.
 */
package com.telralor.game.ui.user.seller.sellgoods;

import com.telralor.game.chongnengbase.JsonFields;
import com.telralor.game.net.ApiRequest;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/** 选择套餐: the packages of a category (/product/taocan_list); a pick goes back to the form. */
public class SelectEditTaocanViewPageFgt extends PickListFragment {

	public interface OnTaocanSelectListener {
		void onTaocanSelected(String taocanID, String taocanText);
	}

	/**
	 * ids and names are filled together, so one position gives a package's id and its name.
	 */
	private final ArrayList<String> ids = new ArrayList<String>();
	private final ArrayList<String> names = new ArrayList<String>();
	private String gameId = "", categoryId = "";
	private OnTaocanSelectListener listener;

	public SelectEditTaocanViewPageFgt() {
		super("选择套餐");
	}

	public void init(String gameId, String categoryId, OnTaocanSelectListener listener) {
		this.gameId = gameId;
		this.categoryId = categoryId;
		this.listener = listener;
	}

	@Override
	protected ApiRequest createRequest() {
		ApiRequest request = new ApiRequest(ApiRequest.baseUrl + "/product/taocan_list", 0);
		request.addParam("game", gameId);
		request.addParam("category", categoryId);
		return request;
	}

	@Override
	protected ArrayList<String> readRows(JSONObject json) {
		JSONArray items = json.optJSONArray("items");
		for (int i = 0; items != null && i < items.length(); i++) {
			ids.add(JsonFields.getString(items.optJSONObject(i), "id"));
			names.add(JsonFields.getString(items.optJSONObject(i), "name"));
		}
		// Returns the names list itself, so the rows on screen are these names.
		return names;
	}

	@Override
	protected void onPicked(int position) {
		// Example: a pick at position 2 passes ids.get(2) and names.get(2), which belong to the
		// same package.
		listener.onTaocanSelected(ids.get(position), names.get(position));
		getFragmentManager().popBackStack();
	}
}
