package com.telralor.game.ui.main;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import java.util.ArrayList;
import java.util.List;

/**
 * The items of a SuperAutoComplete: the shown texts. The filter keeps the items
 * that contain the typed text, or all of them when the list is always shown whole.
 */
public class AutoCompleteAdapter<T> extends ArrayAdapter<String> implements Filterable {
	private final ArrayList<String> texts = new ArrayList<String>();
	private final ArrayList<String> shown = new ArrayList<String>();
	private boolean showAllListAlways;
	private String currentText = "";

	/**
	 * The resource argument is not used; rows always use the platform one-line dropdown layout.
	 */
	public AutoCompleteAdapter(Context context, int resource, List<String> texts, List<String> values) {
		super(context, android.R.layout.simple_dropdown_item_1line);
		setItems(texts, values);
	}

	public void setShowAllListAlways(boolean value) {
		showAllListAlways = value;
	}

	/** The shown texts (their values are not kept). */
	public void setItems(List<String> texts, List<String> values) {
		this.texts.clear();
		if (texts != null) {
			this.texts.addAll(texts);
		}
		refilter();
	}

	/** Inserts at pos; -1 is the start. */
	public void insertItem(String text, String value, int pos) {
		// A pos that is negative or past the end inserts at the start. With 3 items, pos 3
		// appends, but pos 4 goes to index 0.
		int at = pos < 0 || pos > texts.size() ? 0 : pos;
		texts.add(at, text);
		refilter();
	}

	public void clearItems() {
		setItems(null, null);
	}

	public void setCurrentText(String text) {
		// This does not refilter; the new text takes effect at the next refilter.
		currentText = text == null ? "" : text;
	}

	@Override
	public int getCount() {
		return shown.size();
	}

	@Override
	public String getItem(int position) {
		// A position outside the shown list gives null rather than throwing.
		return position >= 0 && position < shown.size() ? shown.get(position) : null;
	}

	private void refilter() {
		shown.clear();
		for (String t : texts) {
			// An empty text keeps every item. The match is case-sensitive String.contains.
			if (showAllListAlways || currentText.length() == 0 || t.contains(currentText)) {
				shown.add(t);
			}
		}
		notifyDataSetChanged();
	}

	@Override
	public Filter getFilter() {
		return new Filter() {
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				return new FilterResults();
			}

			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				// performFiltering does no work off the UI thread. The shown list is rebuilt here,
				// where publishResults runs on the UI thread.
				currentText = constraint == null ? "" : constraint.toString();
				refilter();
			}
		};
	}
}
