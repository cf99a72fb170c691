package android.support.design.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * STAND-IN for the design library's TabLayout (not on Maven Central): the called members only. A
 * row of text tabs; the first added tab is selected, a tap selects another and tells the
 * listeners. The selected tab is drawn white on blue, the others dark on light grey.
 */
public class TabLayout extends HorizontalScrollView {
	public static final int MODE_SCROLLABLE = 0;
	public static final int MODE_FIXED = 1;

	public interface OnTabSelectedListener {
		void onTabSelected(Tab tab);

		void onTabUnselected(Tab tab);

		void onTabReselected(Tab tab);
	}

	public final class Tab {
		private int position = -1;
		final TextView view;

		Tab() {
			view = new TextView(getContext());
			view.setGravity(Gravity.CENTER);
			view.setPadding(24, 16, 24, 16);
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					select();
				}
			});
		}

		public Tab setText(CharSequence text) {
			view.setText(text);
			return this;
		}

		public int getPosition() {
			return position;
		}

		public void select() {
			selectTab(this);
		}
	}

	private final LinearLayout strip;
	private final ArrayList<Tab> tabs = new ArrayList<Tab>();
	private final ArrayList<OnTabSelectedListener> listeners = new ArrayList<OnTabSelectedListener>();
	private Tab selected;
	private int mode = MODE_FIXED;

	public TabLayout(Context context) {
		this(context, null);
	}

	public TabLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		strip = new LinearLayout(context);
		addView(strip, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		setHorizontalScrollBarEnabled(false);
		setFillViewport(true);
	}

	public void setTabMode(int mode) {
		this.mode = mode;
		for (Tab t : tabs) {
			t.view.setLayoutParams(params());
		}
	}

	private LinearLayout.LayoutParams params() {
		return mode == MODE_FIXED ? new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1)
				: new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
	}

	public Tab newTab() {
		return new Tab();
	}

	public void addTab(Tab tab) {
		tab.position = tabs.size();
		tabs.add(tab);
		strip.addView(tab.view, params());
		paint(tab, false);
		if (selected == null) {
			selectTab(tab);
		}
	}

	public void removeAllTabs() {
		tabs.clear();
		strip.removeAllViews();
		selected = null;
	}

	public void addOnTabSelectedListener(OnTabSelectedListener listener) {
		listeners.add(listener);
	}

	private void paint(Tab tab, boolean on) {
		tab.view.setBackgroundColor(on ? Color.rgb(0x1e, 0x6f, 0xd9) : Color.rgb(0xee, 0xee, 0xee));
		tab.view.setTextColor(on ? Color.WHITE : Color.rgb(0x33, 0x33, 0x33));
	}

	void selectTab(Tab tab) {
		Tab old = selected;
		if (old == tab) {
			for (OnTabSelectedListener l : new ArrayList<OnTabSelectedListener>(listeners)) {
				l.onTabReselected(tab);
			}
			return;
		}
		selected = tab;
		if (old != null) {
			paint(old, false);
		}
		paint(tab, true);
		// Each listener gets onTabUnselected and then onTabSelected before the next listener is
		// called; the support library tells all listeners of the unselect first and then all of
		// the select.
		for (OnTabSelectedListener l : new ArrayList<OnTabSelectedListener>(listeners)) {
			if (old != null) {
				l.onTabUnselected(old);
			}
			l.onTabSelected(tab);
		}
	}
}
