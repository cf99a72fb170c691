/*
 * Draws the normal text, then, if the badge text is not empty, a red rounded pill with centred
 * white text 4 px in from the top-right corner.
 */
package com.telralor.game.chongnengbase.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/** A text entry with a red badge (a count or "New") at its top right; no badge when empty. */
public class TipsTextView extends TextView {
	private String tips = "";
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public TipsTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTipsText(String text) {
		tips = text == null ? "" : text;
		invalidate();
	}

	public String getTipsText() {
		return tips;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (tips.length() == 0) {
			return;
		}
		// The badge text is 70% of the text size. With size 20 that gives 14, a pill height of
		// 19.6 and a minimum width of 19.6, so one digit shows as a circle and longer text
		// stretches the pill leftward.
		float size = getTextSize() * 0.7f;
		paint.setTextSize(size);
		float w = Math.max(paint.measureText(tips) + size * 0.6f, size * 1.4f);
		float h = size * 1.4f;
		float right = getWidth() - 4;
		paint.setColor(0xffe53935);
		canvas.drawRoundRect(right - w, 4, right, 4 + h, h / 2, h / 2, paint);
		paint.setColor(0xffffffff);
		paint.setTextAlign(Paint.Align.CENTER);
		// Placing the baseline size/3 below the pill's centre roughly centres the glyphs
		// vertically.
		canvas.drawText(tips, right - w / 2, 4 + h / 2 + size / 3, paint);
	}
}
