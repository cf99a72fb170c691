/*
 * Static helpers that build a 15dp platform icon view and attach a resource drawable to the left
 * or right of a TextView.
 */
package com.telralor.game.ui.goodslist;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telralor.game.util.DisplayUtils;

public class GoodsViewHelper {

    public static ImageView createIcon(Context context, GoodsIcons.GamePlatformIcon icon) {
        ImageView img = new ImageView(context);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(DisplayUtils.dpToPx(context, 15), DisplayUtils.dpToPx(context, 15));
        img.setLayoutParams(params);
        img.setImageResource(GoodsIcons.getIconRes(icon));
        img.setScaleType(ImageView.ScaleType.CENTER);

        img.setVisibility(View.VISIBLE);

        return img;
    }

    private static Drawable loadDrawable(Context context, int resId) {
        Drawable rightImg = context.getResources().getDrawable(resId);
        if (null == rightImg) {
            return null;
        }

        // Bounds are set to the drawable's minimum size because setCompoundDrawables draws with
        // the bounds already set on the drawable.
        rightImg.setBounds(0, 0, rightImg.getMinimumWidth(), rightImg.getMinimumHeight());
        return rightImg;
    }

    /**
     * Replaces all four compound drawables, so any left, top or bottom drawable is cleared. If the
     * drawable loads as null, the view is left unchanged.
     */
    public static void setRightDrawable(TextView view, int resId) {
        Drawable rightImg = loadDrawable(view.getContext(), resId);
        if (null != rightImg) {
            view.setCompoundDrawables(null, null, rightImg, null);
        }
    }

    /**
     * Works like setRightDrawable, but places the drawable on the left and clears the other three
     * sides.
     */
    public static void setLeftDrawable(TextView view, int resId) {
        Drawable leftImg = loadDrawable(view.getContext(), resId);
        if (null != leftImg) {
            view.setCompoundDrawables(leftImg, null, null, null);
        }
    }

}
