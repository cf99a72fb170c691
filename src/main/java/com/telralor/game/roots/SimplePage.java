package com.telralor.game.roots;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telralor.game.dd.R;
import com.telralor.game.ui.main.ActionBarHelper;

/**
 * A screen that shows a title and one text, for the pages the app names but whose content the
 * client does not hold.
 */
public class SimplePage extends FragmentRoot {
	private final String title;
	private final String text;

	public SimplePage(String title, String text) {
		this.title = title;
		this.text = text;
	}

	@Override
	protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without attaching, because the container adds the view FragmentRoot returns.
		// The text comes from getText, so subclasses can change it.
		View view = inflater.inflate(R.layout.simple_page, container, false);
		((TextView) view.findViewById(R.id.simple_page_text)).setText(getText());
		ActionBarHelper bar = new ActionBarHelper(getActivity());
		bar.init();
		bar.setTitle(title);
		return view;
	}

	/** Shows a title and a text as the content of an activity root; returns the text's view. */
	public static TextView show(android.app.Activity activity, String title, String text) {
		// With a root given, View.inflate attaches the layout to the content area and returns that
		// area, so the lookup below searches all of it.
		View view = View.inflate(activity, R.layout.simple_page, (ViewGroup) activity.findViewById(R.id.content));
		TextView textView = (TextView) view.findViewById(R.id.simple_page_text);
		textView.setText(text);
		new ActionBarHelper(activity).init();
		new ActionBarHelper(activity).setTitle(title);
		return textView;
	}

	/** The page's text; pages may add what their callers handed them. */
	protected String getText() {
		return text;
	}
}
