package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;

/**
 * STAND-IN for the support library's RecyclerView (not on Maven Central): the called members
 * only. It makes one view per item (no recycling) and lays them out as its layout manager says:
 * a vertical or horizontal scrolling row, or a grid of span columns. In a horizontal row every item
 * is as wide as the view itself.
 */
public class RecyclerView extends FrameLayout {
	public static final int SCROLL_STATE_IDLE = 0;

	private Adapter adapter;
	private LayoutManager layout;
	private OnScrollListener scrollListener;
	private FrameLayout scroller;
	final ArrayList<View> items = new ArrayList<View>();

	public RecyclerView(Context context) {
		super(context);
	}

	public RecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RecyclerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Ignored in this stub; in the support library the flag lets RecyclerView skip re-measuring
	 * itself when the adapter's contents change.
	 */
	public void setHasFixedSize(boolean fixed) {
	}

	public void setLayoutManager(LayoutManager layout) {
		this.layout = layout;
		layout.recycler = this;
		rebuild();
	}

	public void setAdapter(Adapter adapter) {
		this.adapter = adapter;
		if (adapter != null) {
			adapter.recycler = this;
		}
		rebuild();
	}

	public Adapter getAdapter() {
		return adapter;
	}

	public void setOnScrollListener(OnScrollListener listener) {
		this.scrollListener = listener;
	}

	public void scrollToPosition(int position) {
		if (layout != null) {
			layout.scrollToPosition(position);
		}
	}

	/**
	 * Does nothing in this stub; the support library stops any fling or smooth scroll in progress.
	 */
	public void stopScroll() {
	}

	private boolean horizontal() {
		return layout instanceof LinearLayoutManager && !(layout instanceof GridLayoutManager)
				&& ((LinearLayoutManager) layout).getOrientation() == LinearLayoutManager.HORIZONTAL;
	}

	void rebuild() {
		removeAllViews();
		items.clear();
		if (layout == null || adapter == null) {
			return;
		}
		final boolean horizontal = horizontal();
		if (horizontal) {
			// Only the horizontal scroller reports scrolling, and only IDLE on touch release. The
			// support library calls onScrolled and onScrollStateChanged in either orientation and
			// also reports the dragging and settling states.
			scroller = new HorizontalScrollView(getContext()) {
				@Override
				protected void onScrollChanged(int l, int t, int oldl, int oldt) {
					super.onScrollChanged(l, t, oldl, oldt);
					if (scrollListener != null) {
						scrollListener.onScrolled(RecyclerView.this, l - oldl, t - oldt);
					}
				}

				@Override
				public boolean onTouchEvent(MotionEvent ev) {
					boolean r = super.onTouchEvent(ev);
					int action = ev.getActionMasked();
					if (scrollListener != null && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
						scrollListener.onScrollStateChanged(RecyclerView.this, SCROLL_STATE_IDLE);
					}
					return r;
				}
			};
			scroller.setHorizontalScrollBarEnabled(false);
		} else {
			scroller = new ScrollView(getContext());
		}
		LinearLayout content = new LinearLayout(getContext());
		content.setOrientation(horizontal ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
		scroller.addView(content, new ViewGroup.LayoutParams(horizontal ? LayoutParams.WRAP_CONTENT : LayoutParams.MATCH_PARENT,
				horizontal ? LayoutParams.MATCH_PARENT : LayoutParams.WRAP_CONTENT));
		addView(scroller, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		int span = layout instanceof GridLayoutManager ? ((GridLayoutManager) layout).spanCount : 1;
		LinearLayout row = null;
		int count = adapter.getItemCount();
		for (int i = 0; i < count; i++) {
			ViewGroup parent = content;
			if (span > 1) {
				if (i % span == 0) {
					row = new LinearLayout(getContext());
					content.addView(row, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				}
				parent = row;
			}
			ViewHolder holder = adapter.onCreateViewHolder(parent, adapter.getItemViewType(i));
			adapter.onBindViewHolder(holder, i);
			View v = holder.itemView;
			items.add(v);
			LinearLayout.LayoutParams lp;
			if (span > 1) {
				lp = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
			} else if (horizontal) {
				lp = new LinearLayout.LayoutParams(Math.max(getWidth(), 1), LayoutParams.MATCH_PARENT);
			} else {
				lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			}
			parent.addView(v, lp);
		}
		if (span > 1 && row != null) {
			for (int i = count % span == 0 ? span : count % span; i < span; i++) {
				row.addView(new View(getContext()), new LinearLayout.LayoutParams(0, 1, 1));
			}
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (horizontal() && w != oldw) {
			for (View v : items) {
				v.getLayoutParams().width = w;
				v.requestLayout();
			}
		}
	}

	int scrollOffset() {
		return scroller == null ? 0 : (horizontal() ? scroller.getScrollX() : scroller.getScrollY());
	}

	void scrollToItem(int position) {
		if (scroller == null || position < 0 || position >= items.size()) {
			return;
		}
		View v = items.get(position);
		if (horizontal()) {
			scroller.scrollTo(position * Math.max(getWidth(), 1), 0);
		} else {
			scroller.scrollTo(0, v.getTop());
		}
	}

	public static class LayoutParams extends ViewGroup.MarginLayoutParams {
		public LayoutParams(int width, int height) {
			super(width, height);
		}
	}

	public abstract static class ViewHolder {
		public final View itemView;

		public ViewHolder(View itemView) {
			this.itemView = itemView;
		}
	}

	public abstract static class Adapter<VH extends ViewHolder> {
		RecyclerView recycler;

		public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

		public abstract void onBindViewHolder(VH holder, int position);

		public abstract int getItemCount();

		public int getItemViewType(int position) {
			return 0;
		}

		public final void notifyDataSetChanged() {
			if (recycler != null) {
				recycler.rebuild();
			}
		}
	}

	public abstract static class LayoutManager {
		RecyclerView recycler;

		/**
		 * Counts every item, since each one has a view; the support library counts only the
		 * children currently attached, usually the visible ones.
		 */
		public int getChildCount() {
			return recycler == null ? 0 : recycler.items.size();
		}

		public View getChildAt(int index) {
			return recycler == null || index >= recycler.items.size() ? null : recycler.items.get(index);
		}

		public int getItemCount() {
			return recycler == null || recycler.adapter == null ? 0 : recycler.adapter.getItemCount();
		}

		public void scrollToPosition(int position) {
			if (recycler != null) {
				recycler.scrollToItem(position);
			}
		}
	}

	public abstract static class OnScrollListener {
		public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
		}

		public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
		}
	}
}
