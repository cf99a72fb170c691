/*
 * Draws a pill and a knob from one status field. A tap only asks the listener; the view changes
 * only when the owner calls changeStatus or setState. With no listener, taps do nothing.
 */
package com.telralor.game.chongnengbase.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * An on/off switch. A tap asks the listener to turn it on or off; the owner shows the change
 * under way with changeStatus and the outcome with setState. Green is on, grey off, amber while
 * changing.
 */
public class SwitchView extends View {
	public interface OnStateChangedListener {
		void toggleToOn(View view);

		void toggleToOff(View view);
	}

	public static final int STATE_OFF = 0;
	public static final int STATE_TURNING_OFF = 1;
	public static final int STATE_ON = 2;
	/**
	 * The values are not contiguous. Only ON and TURNING_ON count as on.
	 */
	public static final int STATE_TURNING_ON = 4;

	private int status = STATE_OFF;
	private OnStateChangedListener listener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SwitchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener == null) {
					return;
				}
				// During TURNING_ON a tap asks to turn off, and during TURNING_OFF it asks to turn
				// on, because isOn follows the state being moved to.
				if (isOn()) {
					listener.toggleToOff(SwitchView.this);
				} else {
					listener.toggleToOn(SwitchView.this);
				}
			}
		});
	}

	public OnStateChangedListener getOnStateChangedListener() {
		return listener;
	}

	public void setOnStateChangedListener(OnStateChangedListener listener) {
		this.listener = listener;
	}

	public void changeStatus(int status) {
		this.status = status;
		invalidate();
	}

	public void setState(boolean on) {
		changeStatus(on ? STATE_ON : STATE_OFF);
	}

	public boolean isOn() {
		return status == STATE_ON || status == STATE_TURNING_ON;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth();
		float h = getHeight();
		// Any status other than ON or OFF, including both changing states, is drawn amber.
		paint.setColor(status == STATE_ON ? 0xff43a047 : status == STATE_OFF ? 0xffbdbdbd : 0xffffb300);
		canvas.drawRoundRect(0, 0, w, h, h / 2, h / 2, paint);
		paint.setColor(0xffffffff);
		// The knob's radius is 3 px less than half the height. It sits at the right end when isOn,
		// otherwise at the left.
		canvas.drawCircle(isOn() ? w - h / 2 : h / 2, h / 2, h / 2 - 3, paint);
	}
}
