package com.telralor.game.chongnengbase.ext_basic;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;

/**
 * Ordered name/value pairs, as sent with a request.
 */
public class NamePairsList extends ArrayList<NameValuePair> {

	public void add(String name, String value) {
		// A null value becomes empty text. Repeated names are all kept, in order.
		add(new BasicNameValuePair(name, value == null ? "" : value));
	}

	/** Replaces the first pair of that name, or adds one. */
	public void put(String name, String value) {
		for (int i = 0; i < size(); i++) {
			// Names must match exactly, case included. Only the first match is replaced.
			if (get(i).getName().equals(name)) {
				set(i, new BasicNameValuePair(name, value == null ? "" : value));
				return;
			}
		}
		add(name, value);
	}

	/** The value of the first pair of that name, or null. */
	public String get(String name) {
		for (NameValuePair p : this) {
			if (p.getName().equals(name)) {
				return p.getValue();
			}
		}
		return null;
	}

	public String getName(int index) {
		return get(index).getName();
	}

	public String getValue(int index, String def) {
		// An index out of range gives def instead of throwing.
		String v = index >= 0 && index < size() ? get(index).getValue() : null;
		return v == null ? def : v;
	}
}
