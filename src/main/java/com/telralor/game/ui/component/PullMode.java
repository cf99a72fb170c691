package com.telralor.game.ui.component;

/** Which way a list was pulled: Up is from its start (reload), Down from its end (more). */
public class PullMode {
	/**
	 * PullRefreshController maps PULL_FROM_END to Down and any other pull to Up.
	 */
	public enum PullDirection {
		Up, Down
	}
}
