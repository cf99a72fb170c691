/*
 * Loads ready-made input texts for a game category from /product/input_help and lists them. A pick
 * goes to the listener, and then the fragment pops itself off the back stack. setCategory must be
 * called before the view is created, because the request reads the three ids at that point;
 * otherwise they are sent as empty strings.
 */
package com.telralor.game.ui.user.seller.sellgoods;

import com.telralor.game.master.inputhelp.InputHelpList;
import com.telralor.game.net.ApiRequest;

import org.json.JSONObject;

import java.util.ArrayList;

/** 输入帮助: the category's ready-made titles (/product/input_help); a pick goes back to the form. */
public class InputHelperFragment extends PickListFragment {

	public interface InputHelperListener {
		void onHelpSelected(InputHelpList.HelpItem item);
	}

	/**
	 * Filled by parse from the answer; its items match the rows one to one, so onPicked can index
	 * it by position.
	 */
	private final InputHelpList helps = new InputHelpList();
	private InputHelperListener listener;
	private String gameId = "", categoryType = "", categoryId = "";

	public InputHelperFragment() {
		super("输入帮助");
	}

	public void setListener(InputHelperListener listener) {
		this.listener = listener;
	}

	public void setCategory(String gameId, String categoryType, String categoryId) {
		this.gameId = gameId;
		this.categoryType = categoryType;
		this.categoryId = categoryId;
	}

	@Override
	protected ApiRequest createRequest() {
		ApiRequest request = new ApiRequest(ApiRequest.baseUrl + "/product/input_help", 0);
		request.addParam("game", gameId);
		request.addParam("category_type", categoryType);
		request.addParam("category", categoryId);
		return request;
	}

	@Override
	protected ArrayList<String> readRows(JSONObject json) {
		helps.parse(json);
		ArrayList<String> rows = new ArrayList<String>();
		for (InputHelpList.HelpItem item : helps.items) {
			rows.add(item.text);
		}
		return rows;
	}

	@Override
	protected void onPicked(int position) {
		// Without a listener, a pick only closes the list.
		if (listener != null) {
			listener.onHelpSelected(helps.items.get(position));
		}
		// Pops the fragment whether or not a listener was set.
		getFragmentManager().popBackStack();
	}
}
