/*
 * Turns the "external_info" array of a JSON response into a list of input-field descriptions, and
 * returns null when the array is missing or empty. Each entry with a non-empty title becomes an
 * ExternalInfoItem, with defaults for absent fields. size and get are bounds-checked and treat an
 * unfilled list as empty.
 */
package com.telralor.game.ui.buy;

import com.telralor.game.chongnengbase.JsonFields;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExternalInfoList {
	public static class ExternalInfoItem {
		public String title;
		public String key;
		public String type;
		public String hint;
		public boolean notNull;
		public int limitLow;
		public int limitHigh;
		public ArrayList<String> values;		
		public boolean editable;
		public String value;
	}
	
	/**
	 * Created with the first titled entry, so a list whose entries all lack titles has size 0 and
	 * items null.
	 */
	ArrayList<ExternalInfoItem> items;
	
	public int size() {
		return this.items == null ? 0 : this.items.size();
	}
	
	public ExternalInfoItem get(int i) {
		if (i >= 0 && i < this.size()) {
			return this.items.get(i);
		}
		return null;
	}
	
	public static ExternalInfoList parse(JSONObject json) {
		if (json.opt("external_info") == null) {
			return null;
		}
		
		JSONArray items = (JSONArray)json.opt("external_info");
		int cnt = items.length();
		if (cnt == 0) {
			return null;
		}
		
		ExternalInfoList infoList = new ExternalInfoList();
		// a parse error stops the loop; the items read so far are kept
		try {
			for (int i = 0; i < cnt; i++) {
				JSONObject item = (JSONObject)items.get(i);
				String title = JsonFields.getString(item, "title");
				if (title.length() == 0) continue;
				
				ExternalInfoItem info = new ExternalInfoItem();
				info.title = title;
				// Key falls back to the title, type to "string" and hint to the empty string.
				info.key = JsonFields.getString(item, "key", title);
				info.type = JsonFields.getString(item, "type", "string");
				info.hint = JsonFields.getString(item, "hint", "");
				// Only a not_null of 1 sets notNull; both limits are -1 when absent.
				info.notNull = (JsonFields.getInt(item, "not_null", 0) == 1);
				info.limitLow = JsonFields.getInt(item, "limit_low", -1);
				info.limitHigh = JsonFields.getInt(item, "limit_high", -1);
				if (item.opt("values") != null) {
					JSONArray values = (JSONArray)item.opt("values");
					int vcnt = values.length();
					// An empty values array leaves values null rather than an empty list.
					if (vcnt > 0) {
						info.values = new ArrayList<String>();
					}
					for (int j = 0; j < vcnt; j++) {
						String v = (String) values.get(j);
						info.values.add(v);
					}
				}
				
				if (infoList.items == null) {
					infoList.items = new ArrayList<ExternalInfoItem>();
				}
				infoList.items.add(info);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return infoList;
	}
	
}
