package com.telralor.game.ui.component.popmenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class PopMenuMoreListView extends ListView {
    public PopMenuMoreListView(Context context) {
        super(context);
    }

    public PopMenuMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PopMenuMoreListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = 0;
        View itemView;
        // Only children that are already attached are counted, so rows not yet laid out add
        // nothing to the width.
        for (int i = 0; i < getChildCount(); i++) {
            itemView = getChildAt(i);
            itemView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    heightMeasureSpec);
            int itemWidth = itemView.getMeasuredWidth();
            if (itemWidth > maxWidth) {
                maxWidth = itemWidth;
            }
        }
        super.onMeasure(MeasureSpec.makeMeasureSpec(maxWidth + getPaddingLeft() + getPaddingRight(),
                MeasureSpec.EXACTLY), heightMeasureSpec);
    }
}
