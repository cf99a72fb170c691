package com.telralor.game.roots;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telralor.game.CommonFragmentActivity;
import com.telralor.game.chongnengbase.LoadingDialog;

import org.apache.log4j.Logger;

/**
 * The base of the app's screens: the content view, the shown-again hook, the loading overlay and
 * the liveness that network answers check before they touch the screen.
 */
public class FragmentRoot extends Fragment {
	protected final Logger logger;
	private ActivityResultListener resultListener;
	private boolean loading;
	private CommonFragmentActivity.BackInterceptor backInterceptor;

	public interface ActivityResultListener {
		boolean onResult(int requestCode, int resultCode, Intent data);
	}

	public FragmentRoot() {
		this(null);
	}

	public FragmentRoot(Logger logger) {
		// getClass() names the runtime subclass, so each screen logs under its own class.
		this.logger = logger != null ? logger : Logger.getLogger(getClass());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = onCreateContentView(inflater, container, savedInstanceState);
		// a screen that keeps its view across visits takes it out of its old container
		if (view != null && view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		return view;
	}

	protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return null;
	}

	/** The host activity (the support library of this app has no Fragment.getContext). */
	public Context getContext() {
		return getActivity();
	}

	/** Called when the screen shows again, e.g. after a screen opened over it closed. */
	public void onRefresh(int id) {
	}

	/** True while the screen is attached to a live activity. */
	public boolean isActive() {
		// Network answers check this before touching views; a detached screen or a finishing
		// activity counts as gone.
		return isAdded() && getActivity() != null && !getActivity().isFinishing();
	}

	public boolean isPageDestroyed() {
		return !isActive();
	}

	public void showLoading(boolean show, boolean cancelable) {
		// A show request on an inactive screen hides any overlay instead of showing one.
		if (show && isActive()) {
			LoadingDialog.show(getActivity(), LoadingDialog.LOADING_TEXT);
			loading = true;
		} else {
			hideLoading();
		}
	}

	/** Hides the loading overlay; false when none was shown. */
	public boolean hideLoading() {
		boolean was = loading;
		loading = false;
		// This always dismisses, whether or not this screen showed the overlay.
		LoadingDialog.dismiss();
		return was;
	}

	public void setActivityResultListener(ActivityResultListener listener) {
		this.resultListener = listener;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultListener != null) {
			resultListener.onResult(requestCode, resultCode, data);
		}
	}

	/** While bound (and the screen is there), the host's back goes to the interceptor first. */
	protected void bindBackInterceptor(boolean bind, CommonFragmentActivity.BackInterceptor interceptor) {
		// Unbinding clears the interceptor whatever is passed; only a CommonFragmentActivity host
		// receives it.
		backInterceptor = bind ? interceptor : null;
		if (getActivity() instanceof CommonFragmentActivity) {
			((CommonFragmentActivity) getActivity()).setBackInterceptor(backInterceptor);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// An interceptor left bound would keep routing the host's back to a screen whose view is
		// gone.
		if (backInterceptor != null) {
			bindBackInterceptor(false, null);
		}
	}

	/** An optional interface of the screen, looked up by name. */
	public Object queryInterface(String name) {
		// Null by default: a screen offers no interfaces unless it overrides this.
		return null;
	}
}
