package com.telralor.game.master;

/**
 * Receives the raw answer of a request. It is called on the main thread, and only while
 * isActive() says its host is still there.
 */
public abstract class RequestCallback {
	/**
	 * Override this to return false once the host is gone, so that the result is dropped.
	 */
	public boolean isActive() {
		return true;
	}

	public abstract void onResult(Object tag, String body, boolean ok);
}
