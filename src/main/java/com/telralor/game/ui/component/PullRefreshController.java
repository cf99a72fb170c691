package com.telralor.game.ui.component;

import android.widget.BaseAdapter;
import android.widget.ListView;

import com.telralor.game.ui.component.pulltorefresh.PullToRefreshAdapterView;
import com.telralor.game.ui.component.pulltorefresh.PullToRefreshBase;

/**
 * Drives one pull-to-refresh view: a pull from the start or from the end becomes onPull with its
 * direction, and onRefreshComplete ends the refresh.
 */
public class PullRefreshController {
	private final PullToRefreshBase<?> view;
	/**
	 * The mode used while pulling is on; kept so setPullEnabled(true) can bring it back.
	 */
	private PullToRefreshBase.Mode mode;
	private boolean pullEnabled = true;

	public PullRefreshController(PullToRefreshBase<?> view) {
		this(view, PullToRefreshBase.Mode.BOTH);
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	public PullRefreshController(PullToRefreshBase<?> view, PullToRefreshBase.Mode mode) {
		this.view = view;
		this.mode = mode;
		view.setMode(mode);
		((PullToRefreshBase) view).setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh(PullToRefreshBase refreshView) {
				// Only a pull from the end counts as Down; every other current mode gives Up.
				onPull(refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END
						? PullMode.PullDirection.Down : PullMode.PullDirection.Up);
			}
		});
	}

	/** A pull happened; Up asks for the first page, Down for the next one. */
	protected void onPull(PullMode.PullDirection direction) {
	}

	public void setPullEnabled(boolean enabled) {
		pullEnabled = enabled;
		view.setMode(enabled ? mode : PullToRefreshBase.Mode.DISABLED);
	}

	/** Whether pulling from the end loads more. */
	public void setLoadMoreEnabled(boolean enabled) {
		mode = enabled ? PullToRefreshBase.Mode.BOTH : PullToRefreshBase.Mode.PULL_FROM_START;
		// While pulling is off only the new mode is kept; it takes effect on setPullEnabled(true).
		if (pullEnabled) {
			view.setMode(mode);
		}
	}

	public void setVisibility(int visibility) {
		view.setVisibility(visibility);
	}

	/**
	 * The view must be a PullToRefreshAdapterView, or this cast throws.
	 */
	public void setAdapter(BaseAdapter adapter) {
		((PullToRefreshAdapterView<?>) view).setAdapter(adapter);
	}

	public ListView getListView() {
		return (ListView) view.getRefreshableView();
	}

	public boolean isRefreshing() {
		return view.isRefreshing();
	}

	public void onRefreshComplete() {
		view.onRefreshComplete();
	}
}
