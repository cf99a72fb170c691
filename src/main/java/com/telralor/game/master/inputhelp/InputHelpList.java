package com.telralor.game.master.inputhelp;

import com.telralor.game.chongnengbase.JsonFields;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/** The ready-made texts (输入帮助) of a category that a seller may pick for a product title. */
public class InputHelpList {

	public static class HelpItem {
		public String text = "";
	}

	public final ArrayList<HelpItem> items = new ArrayList<HelpItem>();

	/** Reads items[]{text}. */
	public void parse(JSONObject json) {
		// Cleared first so a second parse replaces the texts. A missing "items" array leaves none,
		// and the texts keep the server's order.
		items.clear();
		JSONArray array = json.optJSONArray("items");
		for (int i = 0; array != null && i < array.length(); i++) {
			HelpItem item = new HelpItem();
			item.text = JsonFields.getString(array.optJSONObject(i), "text");
			items.add(item);
		}
	}
}
