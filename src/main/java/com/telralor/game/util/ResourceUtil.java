package com.telralor.game.util;

import android.content.Context;

/** A resource id looked up by name; 0 when there is none. */
public class ResourceUtil {

	public static int getResourceId(Context context, String type, String name) {
		if (context == null || name == null || name.length() == 0) {
			return 0;
		}
		// getIdentifier gives 0 when the app has no resource of that name and type.
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
