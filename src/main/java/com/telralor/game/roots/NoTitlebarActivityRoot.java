package com.telralor.game.roots;

import android.os.Bundle;
import android.view.View;

import com.telralor.game.dd.R;

import org.apache.log4j.Logger;

/** An activity root whose content takes the whole screen: the title bar is hidden. */
public class NoTitlebarActivityRoot extends TitlebarActivityRoot {

	public NoTitlebarActivityRoot() {
	}

	public NoTitlebarActivityRoot(Logger logger) {
		super(logger);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Looked up after super.onCreate has set the layout, since before that there is no view to
		// find. A layout without a title bar is left as it is.
		View bar = findViewById(R.id.title_bar);
		if (bar != null) {
			bar.setVisibility(View.GONE);
		}
	}
}
