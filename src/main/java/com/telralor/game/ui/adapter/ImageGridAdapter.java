/*
 * Adapts a list of titled picture items to a grid: each cell loads its picture with the adapter's
 * fixed scale type and shows the title only in style 2.
 */
package com.telralor.game.ui.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telralor.game.dd.R;
import com.telralor.game.util.ImageLoader;

import java.util.ArrayList;

/** A grid of pictures; style 2 puts each item's title under its picture, style 1 shows the picture only. */
public class ImageGridAdapter extends BaseAdapter {
	public static class ImageGridItem {
		public String title;
		public String uri;
	}

	private final Activity activity;
	private final ArrayList<ImageGridItem> items;
	private final ImageView.ScaleType scaleType;
	/**
	 * Starts at 1, so titles stay hidden until setStyle(2).
	 */
	private int style = 1;

	public ImageGridAdapter(Activity activity, ArrayList<ImageGridItem> items, ImageView.ScaleType scaleType) {
		this.activity = activity;
		this.items = items;
		this.scaleType = scaleType;
	}

	public void setStyle(int style) {
		this.style = style;
		// Notifying makes the visible cells redraw with the new title visibility.
		notifyDataSetChanged();
	}

	/** The item at position, or null. */
	public ImageGridItem getGridItem(int position) {
		// Out-of-range positions, such as -1 or items.size(), give null instead of throwing.
		return position >= 0 && position < items.size() ? items.get(position) : null;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return getGridItem(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled cell is reused; its picture, scale type and title are all set again below, so
		// nothing of the old item stays shown.
		View v = convertView != null ? convertView : activity.getLayoutInflater().inflate(R.layout.image_grid_item, parent, false);
		ImageGridItem item = items.get(position);
		ImageView image = (ImageView) v.findViewById(R.id.grid_image);
		image.setScaleType(scaleType);
		ImageLoader.load(item.uri, image);
		TextView title = (TextView) v.findViewById(R.id.grid_title);
		title.setText(item.title);
		// Any style other than 2 hides the title, though its text is still set.
		title.setVisibility(style == 2 ? View.VISIBLE : View.GONE);
		return v;
	}
}
