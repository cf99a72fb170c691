package android.support.v7.widget;

import android.content.Context;
import android.view.View;

/**
 * STAND-IN for the support library's LinearLayoutManager: a vertical or horizontal row of items.
 */
public class LinearLayoutManager extends RecyclerView.LayoutManager {
	public static final int HORIZONTAL = 0;
	public static final int VERTICAL = 1;

	private int orientation;

	public LinearLayoutManager(Context context) {
		this(context, VERTICAL, false);
	}

	/**
	 * reverseLayout is ignored in this stub, unlike the support library, which lays the items out
	 * from the end when it is true.
	 */
	public LinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
		this.orientation = orientation;
	}

	public void setOrientation(int orientation) {
		this.orientation = orientation;
		if (recycler != null) {
			recycler.rebuild();
		}
	}

	public int getOrientation() {
		return orientation;
	}

	private int extent(View v) {
		return orientation == HORIZONTAL ? v.getWidth() : v.getHeight();
	}

	private int start(View v) {
		return orientation == HORIZONTAL ? v.getLeft() : v.getTop();
	}

	public int findFirstVisibleItemPosition() {
		if (recycler == null || recycler.items.isEmpty()) {
			return -1;
		}
		int offset = recycler.scrollOffset();
		for (int i = 0; i < recycler.items.size(); i++) {
			View v = recycler.items.get(i);
			if (start(v) + extent(v) > offset) {
				return i;
			}
		}
		return recycler.items.size() - 1;
	}

	public int findLastVisibleItemPosition() {
		if (recycler == null || recycler.items.isEmpty()) {
			return -1;
		}
		int end = recycler.scrollOffset() + (orientation == HORIZONTAL ? recycler.getWidth() : recycler.getHeight());
		for (int i = recycler.items.size() - 1; i >= 0; i--) {
			if (start(recycler.items.get(i)) < end) {
				return i;
			}
		}
		return 0;
	}
}
