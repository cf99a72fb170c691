/*
 * A ListView that always carries a loading footer from a layout and measures to the full height of
 * its content. Each constructor adds the footer, and onMeasure swaps the height spec for a very
 * large AT_MOST bound, so all rows are laid out instead of a limited window.
 */
package com.telralor.game.ui.component.pullrefreshctrl;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.telralor.game.dd.R;

public class FootLoadingListView extends ListView {
	
	private View footerView;

	public FootLoadingListView(Context context) {
		super(context);
		initFooter(context);
	}
	
	public FootLoadingListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initFooter(context);
	}
	public FootLoadingListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initFooter(context);
	}
	
	private void initFooter(Context context) {
		footerView = LayoutInflater.from(context).inflate(R.layout.foot_moreloading, null);
		addFooterView(footerView);

	}
	
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Shifting by 2 keeps the size within the 30 bits a MeasureSpec has for it; the top two
        // bits hold the mode.
        int expandSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                View.MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
