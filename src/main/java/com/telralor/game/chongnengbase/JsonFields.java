package com.telralor.game.chongnengbase;

import com.telralor.game.chongnengbase.ext_basic.NamePairsList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads one field of a server answer. The server sends numbers both as numbers and as strings, so
 * every getter takes either; a missing or unreadable field gives the default.
 */
public class JsonFields {

	public static String getString(JSONObject json, String key) {
		return getString(json, key, "");
	}

	public static String getString(JSONObject json, String key, String def) {
		if (json == null || key == null) {
			return def;
		}
		Object v = json.opt(key);
		// JSON null counts as missing, so it gives the default and never the text "null".
		if (v == null || v == JSONObject.NULL) {
			return def;
		}
		// Numbers, booleans and nested objects come back as their JSON text.
		return v.toString();
	}

	public static int getInt(JSONObject json, String key) {
		return getInt(json, key, 0);
	}

	public static int getInt(JSONObject json, String key, int def) {
		String v = getString(json, key, null);
		if (v == null) {
			return def;
		}
		try {
			// Spaces around the number are allowed.
			return Integer.parseInt(v.trim());
		} catch (NumberFormatException e) {
			try {
				// A decimal is truncated toward zero: "3.7" gives 3 and "-3.7" gives -3.
				return (int) Double.parseDouble(v.trim());
			} catch (NumberFormatException e2) {
				return def;
			}
		}
	}

	/** The pairs as one JSON object of strings. */
	public static String toJson(NamePairsList pairs) {
		JSONObject json = new JSONObject();
		try {
			for (int i = 0; i < pairs.size(); i++) {
				// A repeated name keeps its last value. A null value becomes empty text.
				json.put(pairs.getName(i), pairs.getValue(i, ""));
			}
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		return json.toString();
	}

	/** The text with its quotes and backslashes escaped for a JSON string. */
	public static String filter(String text) {
		String quoted = JSONObject.quote(text == null ? "" : text);
		// This drops the outer quotes that quote adds. For example, a"b gives a\"b.
		return quoted.substring(1, quoted.length() - 1);
	}

	public static float getFloat(JSONObject json, String key) {
		return getFloat(json, key, 0);
	}

	public static float getFloat(JSONObject json, String key, float def) {
		String v = getString(json, key, null);
		if (v == null) {
			return def;
		}
		try {
			return Float.parseFloat(v.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/** The text as a JSON object, or null when it is not one. */
	public static JSONObject parseOrNull(String text) {
		try {
			return text == null ? null : new JSONObject(text);
		} catch (org.json.JSONException e) {
			return null;
		}
	}
}
