package com.telralor.game.ui.main;

import android.view.View;

import com.telralor.game.GameApp;
import com.telralor.game.master.refresh.RefreshCallback;
import com.telralor.game.master.search.condition.ListDataHelper;
import com.telralor.game.roots.FragmentRoot;

/**
 * Gets a screen's search conditions (of a game) and tells the screen when they are there, after
 * the screen's view is built.
 */
public class StatusViewHelper {
	private final FragmentRoot fragment;
	private final View root;
	private String code = "";
	private RefreshCallback callback;
	private ListDataHelper conditionInfo;

	public StatusViewHelper(FragmentRoot fragment, View root) {
		this.fragment = fragment;
		this.root = root;
	}

	public void bind(String code, RefreshCallback callback) {
		this.code = code;
		this.callback = callback;
		refresh();
	}

	public void refresh() {
		// The cast to Integer picks the getCondition overload that takes an Integer, passing null.
		conditionInfo = GameApp.getConditionManager(fragment.getActivity()).getCondition(code, (Integer) null);
		// Posted so the callback runs after the current UI work, once the screen's view is built.
		// It is skipped when the fragment is no longer active.
		root.post(new Runnable() {
			@Override
			public void run() {
				if (fragment.isActive() && callback != null) {
					// The result code is always 0.
					callback.onLoadResult(0);
				}
			}
		});
	}

	public ListDataHelper getConditionInfo() {
		return conditionInfo;
	}

	public void hide() {
	}

	/** The conditions are read when asked for, so there is nothing to load ahead. */
	public void disablePreload() {
	}
}
