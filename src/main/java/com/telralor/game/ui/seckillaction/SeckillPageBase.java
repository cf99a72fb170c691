package com.telralor.game.ui.seckillaction;

import com.telralor.game.roots.FragmentRoot;

/** One page of the flash-sale screen (SeckillFragment); the host hands it what to list. */
public abstract class SeckillPageBase extends FragmentRoot {
	/**
	 * Called by SeckillFragment in this order: setType before the page is added, then
	 * onPageSelected on every show. setPageInfo and setDisplayTime follow on the first show,
	 * refresh on later ones.
	 */
	public abstract void setType(int type);

	public abstract void setDisplayTime(String displayTime);

	public abstract void setPageInfo(SeckillFragment.PageInfo info);

	public abstract void refresh();

	public abstract void onPageSelected(int n);
}
