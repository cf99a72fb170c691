package com.telralor.game;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.telralor.game.roots.TitlebarActivityRoot;

/**
 * Hosts any screen given by its fragment class name; the intent's extras become the fragment's
 * arguments.
 */
public class CommonFragmentActivity extends TitlebarActivityRoot {
	public static final String EXTRA_FRAGMENT = "fragment class name";

	/** Sees the back key first; true when it has handled it. */
	public interface BackInterceptor {
		boolean interceptBack();
	}

	private BackInterceptor backInterceptor;

	public void setBackInterceptor(BackInterceptor interceptor) {
		backInterceptor = interceptor;
	}

	@Override
	public void onBackPressed() {
		// The interceptor runs first. A true answer consumes the key and the activity stays open.
		if (backInterceptor != null && backInterceptor.interceptBack()) {
			return;
		}
		super.onBackPressed();
	}

	public static Intent createIntent(Activity activity, String fragmentClass) {
		Intent intent = new Intent(activity, CommonFragmentActivity.class);
		intent.putExtra(EXTRA_FRAGMENT, fragmentClass);
		return intent;
	}

	public static void startFragment(Activity activity, String fragmentClass) {
		activity.startActivity(createIntent(activity, fragmentClass));
	}

	/** Opens the screen for a result to fragment (or the activity), with the extras of extras. */
	public static void startForResult(Activity activity, Fragment fragment, int requestCode, String fragmentClass, Intent extras) {
		Intent intent = createIntent(activity, fragmentClass);
		// Only the extras bundle is copied. The action, data and flags of extras are not carried
		// over.
		if (extras != null && extras.getExtras() != null) {
			intent.putExtras(extras.getExtras());
		}
		// With a fragment, the result comes back through that fragment's onActivityResult.
		if (fragment != null) {
			fragment.startActivityForResult(intent, requestCode);
		} else {
			activity.startActivityForResult(intent, requestCode);
		}
	}

	@Override
	protected Fragment createFragment() {
		String name = getIntent().getStringExtra(EXTRA_FRAGMENT);
		if (name == null) {
			return null;
		}
		try {
			// The class needs a public no-argument constructor. Any failure to load or build it
			// becomes an IllegalArgumentException naming the class.
			Fragment fragment = (Fragment) Class.forName(name).newInstance();
			// Every extra becomes an argument, EXTRA_FRAGMENT included.
			fragment.setArguments(getIntent().getExtras());
			return fragment;
		} catch (Exception e) {
			throw new IllegalArgumentException("no screen " + name, e);
		}
	}
}
