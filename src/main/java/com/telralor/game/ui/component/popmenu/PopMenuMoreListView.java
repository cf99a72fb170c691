/*
 * A ListView whose width is its widest adapter row plus horizontal padding, so a popup list can
 * fit its longest entry. onMeasure builds and measures each row with unconstrained width, then
 * passes an exact width on to the normal measure.
 */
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
        // Every row of the adapter is measured, since no rows are attached yet on the first measure.
        for (int i = 0; i < getAdapter().getCount(); i++) {
            itemView = getAdapter().getView(i, null, this);
            itemView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    heightMeasureSpec);
            int itemWidth = itemView.getMeasuredWidth();
            if (itemWidth > maxWidth) {
                maxWidth = itemWidth;
            }
        }
        // Example: rows 120, 200 and 150 px wide with 8 px padding each side give an exact width
        // of 216.
        super.onMeasure(MeasureSpec.makeMeasureSpec(maxWidth + getPaddingLeft() + getPaddingRight(),
                MeasureSpec.EXACTLY), heightMeasureSpec);
    }
}
