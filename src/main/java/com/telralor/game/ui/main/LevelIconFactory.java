package com.telralor.game.ui.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telralor.game.dd.R;
import com.telralor.game.ui.goodslist.GoodsViewHelper;

/**
 * Builds the label/value rows of a section of the goods detail. Rows are counted by their index in
 * the section; asking for an index past the last row adds one.
 */
public class LevelIconFactory {
	private static final String ROW = "row";

	/** The plain row at idx, added when the section has fewer rows. */
	public static View getRow(Context context, View tbody, Object unused, int idx) {
		ViewGroup area = (ViewGroup) tbody;
		int n = 0;
		for (int i = 0; i < area.getChildCount(); i++) {
			View child = area.getChildAt(i);
			// Only children tagged ROW count; select rows and other views are skipped.
			if (ROW.equals(child.getTag())) {
				if (n == idx) {
					return child;
				}
				n++;
			}
		}
		// Past the last row, exactly one row is added, whatever idx is. With 2 rows, idx 5 adds a
		// third row.
		return inflateRow(context, area, LayoutInflater.from(context), idx);
	}

	/** A new row with a count picker (buy_num_select), added at the end. */
	public static View getSelectRow(Context context, View tbody, Object unused, int idx) {
		ViewGroup area = (ViewGroup) tbody;
		// Select rows are not tagged, so getRow never counts or reuses them.
		View row = LayoutInflater.from(context).inflate(R.layout.goods_detail_select_row, area, false);
		area.addView(row);
		return row;
	}

	/** Adds a plain row at the end of the section. */
	public static View inflateRow(Context context, ViewGroup area, LayoutInflater inflater, int idx) {
		View row = inflater.inflate(R.layout.goods_detail_row, area, false);
		// The tag lets getRow find and count this row.
		row.setTag(ROW);
		area.addView(row);
		return row;
	}

	public static View addRow(Context context, View tbody, int idx, String label, String value) {
		View row = getRow(context, tbody, null, idx);
		((TextView) row.findViewById(R.id.item_attr)).setText(label);
		((TextView) row.findViewById(R.id.item_value)).setText(value);
		return row;
	}

	/** A row with colours (null keeps the default) and an icon after the label. */
	public static View addStyledRow(Context context, View tbody, int idx, String label, Integer labelColor,
			Integer iconRes, String value, Integer valueColor) {
		View row = addRow(context, tbody, idx, label, value);
		TextView attr = (TextView) row.findViewById(R.id.item_attr);
		// A reused row keeps colours set on it earlier when null is given.
		if (labelColor != null) {
			attr.setTextColor(labelColor);
		}
		if (iconRes != null) {
			GoodsViewHelper.setRightDrawable(attr, iconRes);
		}
		if (valueColor != null) {
			((TextView) row.findViewById(R.id.item_value)).setTextColor(valueColor);
		}
		return row;
	}

	/** Shows a credit level as stars, one per level up to five. */
	public static void setLevelIcons(Context context, View tbody, int idx, int level) {
		StringBuilder stars = new StringBuilder();
		// The level is capped at five stars. Level 7 shows 5; zero or less shows nothing.
		for (int i = 0; i < Math.min(level, 5); i++) {
			stars.append('★');
		}
		((TextView) getRow(context, tbody, null, idx).findViewById(R.id.item_value)).setText(stars.toString());
	}

	/** One level icon of a seller's credit: a star, coloured by the level's kind. */
	public static View createIcon(Context context, com.telralor.game.ui.user.UserLevelUtils.UserLevel level) {
		TextView icon = new TextView(context);
		icon.setText("★");
		// Kind 0 is red, kind 1 blue, and any other kind amber.
		icon.setTextColor(level.kind == 0 ? 0xffe53935 : level.kind == 1 ? 0xff1e88e5 : 0xffffa000);
		return icon;
	}
}
