package com.telralor.game.ui.component.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListAdapter;

/** STAND-IN: a pull-to-refresh list or grid (see PullToRefreshBase). */
public abstract class PullToRefreshAdapterView<T extends AbsListView> extends PullToRefreshBase<T> {

	public PullToRefreshAdapterView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdapter(ListAdapter adapter) {
		getRefreshableView().setAdapter(adapter);
	}
}
