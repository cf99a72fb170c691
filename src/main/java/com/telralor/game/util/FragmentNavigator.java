package com.telralor.game.util;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.telralor.game.dd.R;
import com.telralor.game.roots.FragmentRoot;

/**
 * Opens one screen over another in the host's content area; when it closes (back), the screen
 * below is told with onRefresh(code).
 */
public class FragmentNavigator {

	public static void open(final Fragment from, final Fragment to, final int code, boolean flag) {
		final FragmentManager fm = from.getFragmentManager();
		// Fires on every back stack change but acts only once "to" is no longer added. It then
		// removes itself, so onRefresh runs once.
		fm.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
			@Override
			public void onBackStackChanged() {
				if (!to.isAdded()) {
					fm.removeOnBackStackChangedListener(this);
					if (from instanceof FragmentRoot) {
						((FragmentRoot) from).onRefresh(code);
					}
				}
			}
		});
		// from is hidden, not removed, so it keeps its state while "to" is on top.
		fm.beginTransaction().hide(from).add(R.id.content, to).addToBackStack(null).commit();
	}

	/** Puts the screen in the activity's container in place of what was there. */
	public static void replace(FragmentActivity activity, Fragment to, int containerId) {
		// Not on the back stack: back does not bring the replaced screen again.
		activity.getSupportFragmentManager().beginTransaction().replace(containerId, to).commit();
	}
}
