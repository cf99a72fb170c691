/*
 * A FrameLayout with two children built in code: a centre-cropped picture on a grey backdrop and a
 * small counter at the bottom right. setUris and showImage replace the set and return to the first
 * picture. Every change ends in show, which loads the current picture through ImageLoader and
 * updates the counter.
 */
package com.telralor.game.ui.common.view;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.telralor.game.util.ImageLoader;

/**
 * Shows one of a set of pictures; a tap moves to the next. With the count shown, "n/m" marks the
 * current one.
 */
public class LoadingImageView extends FrameLayout {
	private final ImageView image;
	private final TextView count;
	private String[] uris = new String[0];
	private int index;
	private boolean showCount;

	public LoadingImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		image = new ImageView(context);
		image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		image.setBackgroundColor(0xffdddddd);
		addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		count = new TextView(context);
		count.setTextColor(0xffffffff);
		count.setBackgroundColor(0x88000000);
		addView(count, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.RIGHT));
		count.setVisibility(GONE);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (uris.length > 1) {
					// A tap steps only when there are at least two pictures. With three, the index
					// runs 0, 1, 2, 0.
					index = (index + 1) % uris.length;
					show();
				}
			}
		});
	}

	/**
	 * Only the clickable flag is set, and the fragment is not kept. With clickToNext false, taps
	 * do not advance.
	 */
	public void attach(Fragment fragment, boolean clickToNext) {
		setClickable(clickToNext);
	}

	public void setShowCountInfo(boolean show) {
		showCount = show;
		show();
	}

	public void setUris(String[] uris) {
		this.uris = uris == null ? new String[0] : uris;
		index = 0;
		show();
	}

	public void showImage(String uri, boolean fade) {
		// A null or empty uri clears the pictures, because setUris turns null into an empty array.
		// The fade flag is not used.
		setUris(uri == null || uri.length() == 0 ? null : new String[] {uri});
	}

	/** The picture shown; "" when there is none. */
	public String getUri() {
		return uris.length == 0 ? "" : uris[index];
	}

	private void show() {
		if (uris.length > 0) {
			ImageLoader.load(uris[index], image);
		} else {
			image.setImageDrawable(null);
		}
		// The counter text is set even with no pictures ("1/0"), but it is then hidden, because
		// visibility needs both showCount and at least one picture.
		count.setText((index + 1) + "/" + uris.length);
		count.setVisibility(showCount && uris.length > 0 ? VISIBLE : GONE);
	}
}
