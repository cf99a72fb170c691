package com.telralor.game.core.callback;

/** Told of an action of a screen by its id. */
public interface OnActionListener {
	void onAction(int id);
}
