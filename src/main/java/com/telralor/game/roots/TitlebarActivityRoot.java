package com.telralor.game.roots;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.telralor.game.dd.R;

import org.apache.log4j.Logger;

/**
 * An activity with the app's title bar over a content area (R.id.content) that holds the
 * fragment createFragment gives.
 */
public class TitlebarActivityRoot extends FragmentActivity {
	protected final Logger logger;

	public TitlebarActivityRoot() {
		this(null);
	}

	public TitlebarActivityRoot(Logger logger) {
		// getClass() gives the runtime subclass, so each activity logs under its own name.
		this.logger = logger != null ? logger : Logger.getLogger(getClass());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_root);
		initContent(savedInstanceState);
	}

	/** Fills the content area; by default with createFragment's fragment. */
	protected void initContent(Bundle savedInstanceState) {
		// On re-creation the fragment manager restores the earlier fragment itself; adding one
		// here too would put a second fragment in the content area.
		if (savedInstanceState == null) {
			Fragment fragment = createFragment();
			if (fragment != null) {
				getSupportFragmentManager().beginTransaction().add(R.id.content, fragment).commit();
			}
		}
	}

	/**
	 * Null leaves the content area empty.
	 */
	protected Fragment createFragment() {
		return null;
	}
}
