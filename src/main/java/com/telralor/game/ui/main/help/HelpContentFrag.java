/*
 * Shows whatever text setContent last stored, under a fixed help title.
 */
package com.telralor.game.ui.main.help;

import com.telralor.game.roots.SimplePage;

/** Shows a help text. */
public class HelpContentFrag extends SimplePage {
	/**
	 * Starts as an empty string, so getText returns empty text rather than null before setContent
	 * is called.
	 */
	private String content = "";

	public HelpContentFrag() {
		super("帮助", "");
	}

	public void setContent(String content) {
		this.content = content;
	}

	@Override
	protected String getText() {
		return content;
	}
}
