/*
 * Tracks one pending pull-to-refresh request for a PullToRefreshAdapterView. The refresh callback
 * records which end was pulled, if nothing is pending, and stamps the current date and time on the
 * loading label; later pull events report that recorded state to the subclass through
 * onStateChanged. consumeState ends the request, clearing the state and completing the view's
 * refresh, and only then can a new refresh be recorded.
 */
package com.telralor.game.ui.component.pullrefreshctrl;

import android.text.format.DateUtils;
import android.widget.AbsListView;
import android.widget.ListAdapter;

import com.telralor.game.GameApp;
import com.telralor.game.ui.component.pulltorefresh.PullToRefreshAdapterView;
import com.telralor.game.ui.component.pulltorefresh.PullToRefreshBase;
import com.telralor.game.ui.component.pulltorefresh.PullToRefreshBase.Mode;
import com.telralor.game.ui.component.pulltorefresh.PullToRefreshBase.OnPullEventListener;
import com.telralor.game.ui.component.pulltorefresh.PullToRefreshBase.OnRefreshListener;
import com.telralor.game.ui.component.pulltorefresh.PullToRefreshBase.State;

public abstract class PullRefreshController<T extends AbsListView> {
	
	/**
	 * None means no refresh is pending; Up and Down name the pull that started one.
	 */
	public static enum RefreshState {
		None, Up, Down
	}
	
	private RefreshState state = RefreshState.None;
	private PullToRefreshAdapterView<T> pullView;
	private OnRefreshListener<T> refreshListener = null;
	
	public PullRefreshController(PullToRefreshAdapterView<T> pullView, Mode mode) {
		this.pullView = pullView;
		this.setMode(mode);
	}
	
	public PullRefreshController(PullToRefreshAdapterView<T> pullView) {
		this(pullView, Mode.BOTH);
	}
	
	public void setMode(Mode mode) {
		this.pullView.setMode(mode);
		// Listeners are attached on the first non-DISABLED mode and stay attached even if the mode
		// later becomes DISABLED.
		if (mode != Mode.DISABLED) {
			attachListeners();
		}
	}
	
	private void attachListeners() {
		// The null check makes repeated setMode calls attach the listeners once only.
		if (this.refreshListener == null) {
			// Set a listener to be invoked when the list should be refreshed.
			this.refreshListener = new OnRefreshListener<T>() {
				@Override
				public void onRefresh(PullToRefreshBase<T> refreshView) {
					// A refresh fired while one is pending is ignored, so the first direction
					// holds until consumeState.
					if (PullRefreshController.this.state == RefreshState.None) {
						String label = DateUtils.formatDateTime(GameApp.getInstance().getApplicationContext(), 
								System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
						// Check source from pull down or up
						boolean isDown = (refreshView.getCurrentMode() == Mode.PULL_FROM_START);
						// Pulling from the start records Up; any other mode records Down.
						PullRefreshController.this.state = isDown ? RefreshState.Up : RefreshState.Down;
						
						refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);		
					}				
				}
			};		
			this.pullView.setOnRefreshListener(this.refreshListener);
			
			this.pullView.setOnPullEventListener(new OnPullEventListener<T>() {
				@Override
				public void onPullEvent(PullToRefreshBase<T> refreshView, State state, Mode direction) {
					// Pull events with nothing pending are not reported.
					if (PullRefreshController.this.state != RefreshState.None) {
						PullRefreshController.this.onStateChanged(PullRefreshController.this.state);
					}
				}
			});	
			
		}		
	}
	
	public abstract void onStateChanged(RefreshState state);
	
	/**
	 *判断是否有刷新数据的请求在等待中
	 */
	public boolean isStatePending() {
		return this.state != RefreshState.None;
	}

	public RefreshState getState() {
		return this.state;
	}
	
	/**
	 * Returns the pending state and resets it to None, completing the view's refresh; with nothing
	 * pending it returns None and leaves the view alone.
	 */
	public RefreshState consumeState() {
		RefreshState oldState;
		
		if (isStatePending() == false) {
			oldState = RefreshState.None;
		} else {
			oldState = this.state;
			this.state = RefreshState.None;
			this.pullView.onRefreshComplete();
		}
		
		return oldState;
	}
	
	public T getRefreshableView() {
		return this.pullView.getRefreshableView();
	}
	
	/**
	 * Both the wrapper and the wrapped view get the same visibility.
	 */
	public void setViewsVisibility(int visibility) {
        this.pullView.setVisibility(visibility);
        this.getRefreshableView().setVisibility(visibility);
	}
	
	/**
	 * Sets the Adapter for the AdapterView.
	 * <p/>
	 * Note: Please use this method instead of directly accessing the wrapped
	 * AdapterView, using getRefreshableView().setAdapter (AdapterView.Adapter)
	 * 
	 * @param adapter
	 *            The Adapter to set
	 */
	public void setAdapter(ListAdapter adapter) {
		this.pullView.setAdapter(adapter);
	}
}
