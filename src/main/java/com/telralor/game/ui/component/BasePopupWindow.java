/*
 * A PopupWindow that sizes to its content, takes focus and has a transparent background. Its
 * content view is made lazily by the subclass's createView, on the first showAsDropDown or
 * showAtLocation call.
 */
package com.telralor.game.ui.component;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/** A popup whose content the subclass makes when it is first shown. */
public abstract class BasePopupWindow extends PopupWindow {
	private final Context context;

	public BasePopupWindow(Context context) {
		super(context);
		this.context = context;
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	protected abstract View createView(LayoutInflater inflater);

	private void makeView() {
		// Later shows reuse the existing content, so createView runs again only if the content
		// view has been set back to null.
		if (getContentView() == null) {
			setContentView(createView(LayoutInflater.from(context)));
		}
	}

	@Override
	public void showAsDropDown(View anchor) {
		makeView();
		super.showAsDropDown(anchor);
	}

	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		makeView();
		super.showAtLocation(parent, gravity, x, y);
	}

	public void close() {
		dismiss();
	}
}
