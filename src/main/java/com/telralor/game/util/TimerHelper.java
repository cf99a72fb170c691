package com.telralor.game.util;

import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

/** Repeating timers on the main thread, each under a key. */
public class TimerHelper {
	public interface Listener {
		void onTimer(int key);
	}

	private final Listener listener;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final SparseArray<Runnable> timers = new SparseArray<Runnable>();

	public TimerHelper(Listener listener) {
		this.listener = listener;
	}

	/** Calls onTimer(key) after delayMs and then every periodMs, until cancel(key). */
	public void start(final int key, int delayMs, final int periodMs) {
		// Starting a key again replaces its timer rather than running two.
		cancel(key);
		Runnable tick = new Runnable() {
			@Override
			public void run() {
				// Posted again before the listener runs, so a cancel(key) inside onTimer still
				// removes the next tick.
				handler.postDelayed(this, periodMs);
				listener.onTimer(key);
			}
		};
		timers.put(key, tick);
		handler.postDelayed(tick, delayMs);
	}

	public void cancel(int key) {
		Runnable tick = timers.get(key);
		if (tick != null) {
			handler.removeCallbacks(tick);
			timers.remove(key);
		}
	}
}
