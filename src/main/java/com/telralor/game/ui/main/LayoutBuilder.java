/*
 * Builds and reads a page of sections inflated from section_page. setSectionCount fills
 * section_list with fresh section_item children, and the getters reach into the child at an index
 * for its title, right-side text and grid. The section count must be set before any getter is
 * used.
 */
package com.telralor.game.ui.main;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.telralor.game.dd.R;

/** A page of sections, each a title row (a title left, a link right) over a grid. */
public class LayoutBuilder {

	public static View inflateLayout(LayoutInflater inflater) {
		return inflater.inflate(R.layout.section_page, null);
	}

	/** Gives the page count sections. */
	public static void setSectionCount(View page, int count) {
		ViewGroup sections = (ViewGroup) page.findViewById(R.id.section_list);
		sections.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(page.getContext());
		for (int i = 0; i < count; i++) {
			// attachToRoot true adds each inflated section to the list as it is made.
			inflater.inflate(R.layout.section_item, sections, true);
		}
	}

	public static TextView getSectionTitleView(View page, int index) {
		return (TextView) section(page, index).findViewById(R.id.section_title);
	}

	public static TextView getSectionRightView(View page, int index) {
		return (TextView) section(page, index).findViewById(R.id.section_right);
	}

	public static GridView getSectionGridView(View page, int index) {
		return (GridView) section(page, index).findViewById(R.id.section_grid);
	}

	private static View section(View page, int index) {
		// Sections are addressed by position in section_list, counting from 0 up to the count
		// given to setSectionCount minus one.
		return ((ViewGroup) page.findViewById(R.id.section_list)).getChildAt(index);
	}
}
