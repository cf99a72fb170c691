package com.telralor.game.ui.seckillaction;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telralor.game.dd.R;
import com.telralor.game.roots.FragmentRoot;

/**
 * The flash-sale screen: the flash sales of one display time (type 1) or the group buys (type 2),
 * each shown by a SeckillViewPagerFragment.
 */
public class SeckillFragment extends FragmentRoot {
	/** The state of the sale: 0 not started (the products cannot be picked), 1 running. */
	public static class PageInfo {
		public int status = 1;
	}

	/** The display times of the day's flash sales. */
	static final String[] DISPLAY_TIMES = {"10:00", "15:00", "20:00"};

	private final PageInfo pageInfo = new PageInfo();
	/**
	 * Index 0 holds the flash sales and index 1 the group buys. Each page is made the first time
	 * it is shown and kept afterwards.
	 */
	private final SeckillPageBase[] pages = new SeckillPageBase[2];
	/**
	 * -1 means no page is shown yet, so the first showPage has nothing to hide.
	 */
	private int current = -1;
	/**
	 * Remembered so that a page made later starts on the time the user picked.
	 */
	private String displayTime = DISPLAY_TIMES[0];
	private View rootView;

	@Override
	protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_seckill, container, false);
		int[] tabs = {R.id.seckill_tab_sale, R.id.seckill_tab_group};
		for (int i = 0; i < tabs.length; i++) {
			final int page = i;
			rootView.findViewById(tabs[i]).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showPage(page);
				}
			});
		}
		int[] times = {R.id.seckill_time_0, R.id.seckill_time_1, R.id.seckill_time_2};
		for (int i = 0; i < times.length; i++) {
			final String time = DISPLAY_TIMES[i];
			TextView view = (TextView) rootView.findViewById(times[i]);
			view.setText(time);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					displayTime = time;
					pages[0].setDisplayTime(time);
				}
			});
		}
		// Deferred until after the view is returned, because the transaction adds the page into a
		// container inside this view. The isActive check skips it if the fragment has gone in the
		// meantime.
		rootView.post(new Runnable() {
			@Override
			public void run() {
				if (isActive()) {
					showPage(0);
				}
			}
		});
		return rootView;
	}

	/** Shows page n (0 flash sales, 1 group buys), making it on first use. */
	void showPage(int n) {
		// Showing the current page again would add or show it a second time, so it does nothing.
		if (n == current) {
			return;
		}
		android.support.v4.app.FragmentTransaction ft = getFragmentManager().beginTransaction();
		if (current >= 0) {
			ft.hide(pages[current]);
		}
		boolean created = pages[n] == null;
		if (created) {
			pages[n] = new SeckillViewPagerFragment();
			// Type is the page index plus one: 1 for flash sales, 2 for group buys. It is set
			// before the page is added.
			pages[n].setType(n + 1);
			ft.add(R.id.seckill_page, pages[n]);
		} else {
			ft.show(pages[n]);
		}
		ft.commit();
		// Runs the transaction now, so the page is attached before the calls below reach it.
		getFragmentManager().executePendingTransactions();
		current = n;
		// The display-time row applies only to the flash-sale page.
		rootView.findViewById(R.id.seckill_times).setVisibility(n == 0 ? View.VISIBLE : View.GONE);
		pages[n].onPageSelected(n);
		// A new page gets its state handed in; a page that already exists reloads instead.
		if (created) {
			pages[n].setPageInfo(pageInfo);
			pages[n].setDisplayTime(displayTime);
		} else {
			pages[n].refresh();
		}
	}
}
