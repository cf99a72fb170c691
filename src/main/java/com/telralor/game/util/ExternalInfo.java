package com.telralor.game.util;

import com.telralor.game.chongnengbase.JsonFields;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * The string fields of one JSON object, kept in the order they came.
 */
public class ExternalInfo {
	private final LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();

	/** Replaces the fields with those of json; false when there is none. */
	public boolean parse(JSONObject json) {
		// Cleared before the null check, so a null json also empties the fields.
		values.clear();
		if (json == null) {
			return false;
		}
		Iterator<String> keys = json.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			// LinkedHashMap keeps the keys in the order json.keys() gave them.
			values.put(key, JsonFields.getString(json, key));
		}
		return true;
	}

	public String getString(String key, String def) {
		String v = values.get(key);
		return v == null ? def : v;
	}

	public int size() {
		return values.size();
	}

	public String keyAt(int index) {
		// Copies every key on each call. An index out of range throws IndexOutOfBoundsException.
		return new ArrayList<String>(values.keySet()).get(index);
	}

	public String valueAt(int index, String def) {
		String v = new ArrayList<String>(values.values()).get(index);
		// def also covers a stored null value.
		return v == null ? def : v;
	}
}
