package com.telralor.game.ui.component.pullrefreshctrl;

import android.widget.ListView;

import com.telralor.game.ui.component.pulltorefresh.PullToRefreshBase.Mode;
import com.telralor.game.ui.component.pulltorefresh.PullToRefreshListView;

/**
 * Pull-to-refresh controller bound to a ListView.
 */
public abstract class PullListController extends PullRefreshController<ListView>{
	
	public PullListController(PullToRefreshListView pullView) {
		super(pullView);
	}

	public PullListController(PullToRefreshListView pullView, Mode mode) {
		super(pullView, mode);
	}


	public ListView getListView() {
		return super.getRefreshableView();
	}
	/**
	 * Allow you to enable or disable the dividers on the HeaderView.
	 * 
	 * @param visible - True to draw the dividers, False not to
	 */
	public void setHeaderDividersVisible(boolean visible) {
		ListView refreshView = getListView();
		refreshView.setHeaderDividersEnabled(visible);
	}
}
