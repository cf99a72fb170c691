/*
 * Tracks one pending pull-to-refresh request for a PullToRefreshScrollView, using
 * PullRefreshController's RefreshState. Unlike that class, it reports the new state to
 * onStateChanged straight from the refresh callback and adds no pull event listener. consumeState
 * clears the state and completes the view's refresh, after which a new refresh can be recorded.
 */
package com.telralor.game.ui.component.pullrefreshctrl;

import android.text.format.DateUtils;
import android.widget.ScrollView;

import com.telralor.game.GameApp;
import com.telralor.game.ui.component.pullrefreshctrl.PullRefreshController.RefreshState;
import com.telralor.game.ui.component.pulltorefresh.PullToRefreshBase;
import com.telralor.game.ui.component.pulltorefresh.PullToRefreshBase.Mode;
import com.telralor.game.ui.component.pulltorefresh.PullToRefreshBase.OnRefreshListener;
import com.telralor.game.ui.component.pulltorefresh.PullToRefreshScrollView;

public abstract class PullScrollController {
	
	private PullRefreshController.RefreshState state = PullRefreshController.RefreshState.None;
	private PullToRefreshScrollView pullView;
	private OnRefreshListener<ScrollView> refreshListener = null;
	
	public PullScrollController(PullToRefreshScrollView pullView, Mode mode) {
		this.pullView = pullView;
		this.setMode(mode);
	}
	
	public PullScrollController(PullToRefreshScrollView pullView) {
		this(pullView, Mode.BOTH);
	}
	
	public void setMode(Mode mode) {
		this.pullView.setMode(mode);
		// Listeners are attached on the first non-DISABLED mode only and kept if the mode later
		// becomes DISABLED.
		if (mode != Mode.DISABLED) {
			attachListeners();
		}
	}
	
	private void attachListeners() {
		// The null check makes repeated setMode calls attach the listener once.
		if (this.refreshListener == null) {
			// Set a listener to be invoked when the list should be refreshed.
			this.refreshListener = new OnRefreshListener<ScrollView>() {
				@Override
				public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
					// A refresh fired while one is pending is ignored, keeping the first direction
					// until consumeState.
					if (PullScrollController.this.state == RefreshState.None) {
						String label = DateUtils.formatDateTime(GameApp.getInstance().getApplicationContext(), 
								System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
						// Check source from pull down or up
						boolean isDown = (refreshView.getCurrentMode() == Mode.PULL_FROM_START);
						// Pulling from the start records Up; any other mode records Down.
						PullScrollController.this.state = isDown ? RefreshState.Up : RefreshState.Down;
						
						refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
						// Called once per recorded refresh, after the label is set.
						PullScrollController.this.onStateChanged(PullScrollController.this.state);
					}				
				}
			};		
			this.pullView.setOnRefreshListener(this.refreshListener);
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
}
