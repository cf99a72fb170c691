/*
 * Pull-to-refresh tracking for a PullToRefreshGridView that exposes its wrapped GridView; the
 * one-argument constructor gives mode BOTH.
 */
package com.telralor.game.ui.component.pullrefreshctrl;

import android.widget.GridView;

import com.telralor.game.ui.component.pulltorefresh.PullToRefreshBase.Mode;
import com.telralor.game.ui.component.pulltorefresh.PullToRefreshGridView;

public abstract class PullGridController extends PullRefreshController<GridView>{
	
	public PullGridController(PullToRefreshGridView pullView) {
		super(pullView);
	}

	public PullGridController(PullToRefreshGridView pullView, Mode mode) {
		super(pullView, mode);
	}

	public GridView getGridView() {
		return super.getRefreshableView();
	}
}
