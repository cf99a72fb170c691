package com.telralor.game.ui.component.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/** STAND-IN: a pull-to-refresh GridView (see PullToRefreshBase). */
public class PullToRefreshGridView extends PullToRefreshAdapterView<GridView> {

	public PullToRefreshGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected GridView createRefreshableView(Context context, AttributeSet attrs) {
		GridView grid = new GridView(context);
		grid.setId(android.R.id.list);
		return grid;
	}
}
