/*
 * An adapter over the numbers 1 to count, where position p stands for ball p+1. Each cell is a
 * centred TextView with two-digit text. Whether a ball is drawn as picked is read from the
 * selected list on every getView, so changing that list and notifying the adapter redraws it.
 */
package com.telralor.game.ui.help;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telralor.game.dd.R;

import java.util.List;

/**
 * The balls 1..count of a lottery grid; a ball in the selected list shows the picked drawable,
 * the others the plain one.
 */
public class BallAdapter extends BaseAdapter {
	private final Context context;
	private final int count;
	private final List<Integer> selected;
	private final int pickedDrawable;

	public BallAdapter(Context context, int count, List<Integer> selected, int pickedDrawable) {
		this.context = context;
		this.count = count;
		this.selected = selected;
		this.pickedDrawable = pickedDrawable;
	}

	@Override
	public int getCount() {
		return count;
	}

	@Override
	public Object getItem(int position) {
		return position + 1;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView ball = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
		ball.setGravity(Gravity.CENTER);
		ball.setTextColor(0xff222222);
		ball.setText(String.format("%02d", position + 1));
		// The list holds ball numbers, not positions. With 7 in the list, position 6 gets
		// pickedDrawable.
		ball.setBackgroundResource(selected.contains(position + 1) ? pickedDrawable : R.drawable.id_defalut_ball);
		return ball;
	}
}
