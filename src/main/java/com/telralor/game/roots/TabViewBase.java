package com.telralor.game.roots;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telralor.game.dd.R;

/**
 * A screen of tabs: a row of tab titles over the page of the chosen tab. The subclass names the
 * tabs, makes their pages and sets up the title bar in showHelp.
 */
public class TabViewBase extends FragmentRoot {
	/** One tab's page; it makes its view when the tab is first shown. */
	public interface TabPage {
		View getView(LayoutInflater inflater, ViewGroup container);
	}

	private TabPage[] pages;
	private View[] pageViews;
	private TextView[] tabViews;
	/**
	 * -1 until the first tab is selected; getCurrentPage returns null until then.
	 */
	private int current = -1;
	private FrameLayout pageContainer;
	private LayoutInflater inflater;

	public TabViewBase() {
		super();
	}

	/** Whether a swipe changes the tab; the tabs are changed by their titles here either way. */
	public void setSwipeEnabled(boolean enabled) {
	}

	@Override
	protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.inflater = inflater;
		View root = inflater.inflate(R.layout.tab_view_base, container, false);
		LinearLayout tabs = (LinearLayout) root.findViewById(R.id.tab_titles);
		pageContainer = (FrameLayout) root.findViewById(R.id.tab_page);
		// getCount is read once per content view; the arrays keep that size until the view is made
		// again.
		int count = getCount();
		pages = new TabPage[count];
		pageViews = new View[count];
		tabViews = new TextView[count];
		for (int i = 0; i < count; i++) {
			final int position = i;
			TextView tab = (TextView) inflater.inflate(R.layout.tab_view_title, tabs, false);
			tab.setText(getTabTitle(i));
			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectTab(position);
				}
			});
			tabs.addView(tab);
			tabViews[i] = tab;
			// Pages are created up front, but their views are made only when the tab is first
			// selected.
			pages[i] = createTabPage(i);
		}
		// showHelp runs after the tab titles exist and before the first page is shown.
		showHelp();
		if (count > 0) {
			selectTab(0);
		}
		return root;
	}

	/** Shows the page of tab position, making its view the first time. */
	public void selectTab(int position) {
		// Selecting the shown tab does nothing. This is valid only once the content view is made,
		// with position below getCount.
		if (position == current) {
			return;
		}
		if (pageViews[position] == null) {
			pageViews[position] = pages[position].getView(inflater, pageContainer);
			// Views stay in the container once added; other tabs are hidden with GONE, so their
			// state survives switching.
			pageContainer.addView(pageViews[position]);
		}
		for (int i = 0; i < pageViews.length; i++) {
			if (pageViews[i] != null) {
				pageViews[i].setVisibility(i == position ? View.VISIBLE : View.GONE);
			}
			tabViews[i].setSelected(i == position);
		}
		current = position;
	}

	public int getCount() {
		return 0;
	}

	public String getTabTitle(int position) {
		return "";
	}

	/**
	 * Subclasses must return a page for every position below getCount; a null page fails when its
	 * tab is selected.
	 */
	public TabPage createTabPage(int position) {
		return null;
	}

	/** Sets up the title bar (a help or other button); called once the tabs are made. */
	public void showHelp() {
	}

	public TabPage getCurrentPage() {
		return current < 0 ? null : pages[current];
	}
}
