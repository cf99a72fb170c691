package com.telralor.game.ui.component.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * STAND-IN for the pull-to-refresh library the app carried in its packages: called members only.
 * A vertical layout of a header, the refreshable view and a footer. Dragging down at the top (pull
 * from start) or up at the bottom (pull from end) past a threshold and letting go starts a
 * refresh: the header or footer says so and the listener is told; onRefreshComplete ends it.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
	public enum Mode {
		DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

		boolean allows(Mode m) {
			return this == BOTH || this == m;
		}
	}

	public enum State {
		RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING
	}

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnPullEventListener<V extends View> {
		void onPullEvent(PullToRefreshBase<V> refreshView, State state, Mode direction);
	}

	/** The texts of the header and footer. */
	public class LoadingLayoutProxy {
		public void setLastUpdatedLabel(CharSequence label) {
			lastUpdated = label;
		}
	}

	private final T refreshable;
	private final TextView header;
	private final TextView footer;
	private final int threshold;
	private Mode mode = Mode.PULL_FROM_START;
	private Mode currentMode = Mode.PULL_FROM_START;
	private State state = State.RESET;
	private OnRefreshListener<T> refreshListener;
	private OnPullEventListener<T> pullListener;
	private CharSequence lastUpdated = "";
	private float downY;
	private Mode dragging;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		threshold = (int) (60 * context.getResources().getDisplayMetrics().density);
		header = label(context);
		footer = label(context);
		refreshable = createRefreshableView(context, attrs);
		addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(refreshable, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	private static TextView label(Context context) {
		TextView t = new TextView(context);
		t.setGravity(Gravity.CENTER);
		t.setPadding(0, 16, 0, 16);
		t.setVisibility(GONE);
		return t;
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	public final T getRefreshableView() {
		return refreshable;
	}

	public void setMode(Mode mode) {
		this.mode = mode;
	}

	public Mode getCurrentMode() {
		return currentMode;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		this.refreshListener = listener;
	}

	public void setOnPullEventListener(OnPullEventListener<T> listener) {
		this.pullListener = listener;
	}

	public LoadingLayoutProxy getLoadingLayoutProxy() {
		return new LoadingLayoutProxy();
	}

	public boolean isRefreshing() {
		return state == State.REFRESHING;
	}

	public void onRefreshComplete() {
		// This resets and tells the pull listener even when no refresh is running, unlike the
		// library, which does nothing then.
		setState(State.RESET, currentMode);
	}

	private void setState(State s, Mode m) {
		state = s;
		TextView shown = m == Mode.PULL_FROM_END ? footer : header;
		// Nothing slides with the finger as in the library. The header or footer just appears as a
		// text line, and a reset hides both at once with no scroll-back animation.
		header.setVisibility(GONE);
		footer.setVisibility(GONE);
		if (s != State.RESET) {
			String text = s == State.REFRESHING ? "正在加载..." : s == State.RELEASE_TO_REFRESH ? "松开刷新"
					: (m == Mode.PULL_FROM_END ? "上拉加载更多" : "下拉刷新");
			shown.setText(lastUpdated.length() > 0 ? text + "\n" + lastUpdated : text);
			shown.setVisibility(VISIBLE);
		}
		if (pullListener != null) {
			pullListener.onPullEvent(this, s, m);
		}
	}

	private Mode pullable(float dy) {
		if (dy > 0 && mode.allows(Mode.PULL_FROM_START) && !refreshable.canScrollVertically(-1)) {
			return Mode.PULL_FROM_START;
		}
		if (dy < 0 && mode.allows(Mode.PULL_FROM_END) && !refreshable.canScrollVertically(1)) {
			return Mode.PULL_FROM_END;
		}
		return null;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mode == Mode.DISABLED || isRefreshing()) {
			return false;
		}
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downY = ev.getY();
			dragging = null;
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
			float dy = ev.getY() - downY;
			if (Math.abs(dy) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
				dragging = pullable(dy);
			}
		}
		return dragging != null;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (dragging == null) {
			return false;
		}
		float dy = Math.abs(ev.getY() - downY);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			// This runs on every move, so the pull listener hears the same state again and again,
			// while the library tells it only when the state changes.
			setState(dy > threshold ? State.RELEASE_TO_REFRESH : State.PULL_TO_REFRESH, dragging);
			return true;
		case MotionEvent.ACTION_UP:
			Mode m = dragging;
			dragging = null;
			if (dy > threshold) {
				currentMode = m;
				setState(State.REFRESHING, m);
				if (refreshListener != null) {
					refreshListener.onRefresh(this);
				}
			} else {
				setState(State.RESET, m);
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			dragging = null;
			setState(State.RESET, currentMode);
			return true;
		default:
			return true;
		}
	}
}
