package com.telralor.game.ui.goodslist;

import com.telralor.game.dd.R;

/** The small icons of goods rows. */
public class GoodsIcons {
	/** The platform a game runs on. */
	public enum GamePlatformIcon {
		Pc, Mobile
	}

	public static int getIconRes(GamePlatformIcon icon) {
		// Anything but Mobile, null included, gets the PC icon.
		return icon == GamePlatformIcon.Mobile ? R.drawable.icon_mobile : R.drawable.icon_pc;
	}
}
