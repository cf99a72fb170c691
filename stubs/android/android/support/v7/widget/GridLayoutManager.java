package android.support.v7.widget;

import android.content.Context;

/** STAND-IN for the support library's GridLayoutManager: items in rows of spanCount columns. */
public class GridLayoutManager extends LinearLayoutManager {
	final int spanCount;

	public GridLayoutManager(Context context, int spanCount) {
		super(context);
		// No check here, while the library rejects a span below 1.
		this.spanCount = spanCount;
	}
}
