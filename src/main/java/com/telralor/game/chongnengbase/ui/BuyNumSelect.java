/*
 * Lays out a − button, a label and a + button in a row. Each tap moves the count by step and
 * passes it to setValue, which clamps it to [min, max], rewrites the label unless auto text is
 * off, and tells the listener. Call setRange before setValue, because until then min and max are
 * both 0 and every count clamps to 0.
 */
package com.telralor.game.chongnengbase.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telralor.game.dd.R;

/** A count between a minimum and a maximum, changed with its − and + buttons. */
public class BuyNumSelect extends LinearLayout {
	public interface OnNumChangedListener {
		void onNumChanged(int num);
	}

	private final TextView text;
	private int min;
	private int max;
	private int step = 1;
	private int value;
	private String unit = "";
	private boolean autoUpdateText = true;
	private OnNumChangedListener listener;

	public BuyNumSelect(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER_VERTICAL);
		TextView minus = button(context, "−", R.id.num_minus);
		text = new TextView(context);
		text.setId(R.id.num_text);
		text.setPadding(24, 0, 24, 0);
		TextView plus = button(context, "+", R.id.num_plus);
		addView(minus);
		addView(text);
		addView(plus);
		minus.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps always notify. At a bound, for example value 1 with min 1 and step 1, the
				// clamp returns 1 and the listener hears the same count again.
				setValue(value - step, true);
			}
		});
		plus.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setValue(value + step, true);
			}
		});
	}

	private static TextView button(Context context, String label, int id) {
		TextView b = new TextView(context);
		b.setId(id);
		b.setText(label);
		b.setTextSize(18);
		b.setPadding(16, 4, 16, 4);
		b.setBackgroundColor(0xffeeeeee);
		return b;
	}

	/** Whether the text follows the count by itself ("count unit"); off when the listener writes it. */
	public void setAutoUpdateText(boolean auto) {
		autoUpdateText = auto;
	}

	/**
	 * Only stores the bounds. The current count is not re-clamped or redrawn until the next
	 * setValue.
	 */
	public void setRange(int min, int max, int step, String unit) {
		this.min = min;
		this.max = max;
		this.step = step;
		this.unit = unit == null ? "" : unit;
	}

	public void setListener(OnNumChangedListener listener) {
		this.listener = listener;
	}

	public void setText(String label) {
		text.setText(label);
	}

	public int getValue() {
		return value;
	}

	/** Sets the count, kept within the range; notify tells the listener. */
	public void setValue(int num, boolean notify) {
		// With min 1 and max 10, a request for 12 gives 10. If min is greater than max, min wins.
		value = Math.max(min, Math.min(max, num));
		if (autoUpdateText) {
			// With unit "pcs" and value 3 the label reads "3pcs", with no space between them.
			text.setText(value + unit);
		}
		if (notify && listener != null) {
			listener.onNumChanged(value);
		}
	}
}
