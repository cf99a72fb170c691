package com.telralor.game.ui.main;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telralor.game.dd.R;

/**
 * The title bar of the host activity: a back (left) button, the title and one right button that
 * shows an image or a text.
 */
public class ActionBarHelper {
	private final Activity activity;
	private final TextView left;
	private final TextView title;
	private final ImageView rightImage;
	private final TextView rightText;

	/**
	 * Views are looked up in the activity; it must already hold the title bar.
	 */
	public ActionBarHelper(Activity activity) {
		this.activity = activity;
		left = (TextView) activity.findViewById(R.id.title_left);
		title = (TextView) activity.findViewById(R.id.title_text);
		rightImage = (ImageView) activity.findViewById(R.id.title_right_img);
		rightText = (TextView) activity.findViewById(R.id.title_right_text);
	}

	/** Back to the default bar: the back button, no title, no right button. */
	public void init() {
		// The title image from setTitleImage() is kept.
		setTitle("");
		showBackButton();
		setRightButtonVisible(false);
	}

	public void setTitle(String text) {
		title.setText(text);
	}

	/** The back button, which goes back in the host activity. */
	public void showBackButton() {
		left.setCompoundDrawablesWithIntrinsicBounds(R.drawable.common_title_back_normal, 0, 0, 0);
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.onBackPressed();
			}
		});
		left.setVisibility(View.VISIBLE);
	}

	/** Shows or hides the whole bar. */
	public void setVisible(boolean visible) {
		// The back and right buttons keep their own visibility.
		activity.findViewById(R.id.title_bar).setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void setBackVisible(boolean visible) {
		left.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	/** The left button with its icon; it reads "返回". */
	public void setLeftButton(int drawable, View.OnClickListener listener) {
		left.setCompoundDrawablesWithIntrinsicBounds(drawable, 0, 0, 0);
		// Replaces the back action that showBackButton() set.
		left.setOnClickListener(listener);
		left.setVisibility(View.VISIBLE);
	}

	public void setRightButtonVisible(boolean visible) {
		if (!visible) {
			rightImage.setVisibility(View.GONE);
			rightText.setVisibility(View.GONE);
		} else if (rightImage.getDrawable() != null) {
			rightImage.setVisibility(View.VISIBLE);
		} else if (rightText.getText().length() > 0) {
			rightText.setVisibility(View.VISIBLE);
		}
	}

	public void setRightButton(int drawable, View.OnClickListener listener) {
		// The text is kept but hidden; the image wins in setRightButtonVisible(true) anyway.
		rightText.setVisibility(View.GONE);
		rightImage.setImageResource(drawable);
		rightImage.setOnClickListener(listener);
		rightImage.setVisibility(View.VISIBLE);
	}

	public void setRightButton(String text, View.OnClickListener listener) {
		// The drawable is cleared so a later setRightButtonVisible(true) picks the text.
		rightImage.setImageDrawable(null);
		rightImage.setVisibility(View.GONE);
		rightText.setText(text);
		rightText.setOnClickListener(listener);
		rightText.setVisibility(View.VISIBLE);
	}

	/** A picture in front of the title. */
	public void setTitleImage(int drawable) {
		title.setCompoundDrawablesWithIntrinsicBounds(drawable, 0, 0, 0);
	}
}
