package com.telralor.game.base;

import android.content.Context;

/**
 * A service of the app that lives as long as the application context it was made with.
 */
public class ManagedComponent {
	protected Context context;

	public ManagedComponent(Context ctx) {
		this.context = ctx;
	}

	/**
	 * These are hooks for subclasses. The base start-up and tear-down do nothing.
	 */
	public void initialize() {
	}

	public void dispose() {
	}

	public Context getContext() {
		return context;
	}
}
