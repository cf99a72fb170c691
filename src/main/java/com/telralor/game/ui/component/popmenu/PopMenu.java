/*
 * Builds a popup list menu: the constructor inflates the content view, finds the list and corner
 * image through overridable factory methods, puts an adapter over its own items list and wraps it
 * all in a focusable PopupWindow. addItem and setItems change that one list in place and notify
 * the adapter each time. Tapping a row reports the item to the listener and then closes the popup,
 * and the menu key closes it while it shows.
 */
package com.telralor.game.ui.component.popmenu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.telralor.game.dd.R;

import java.util.ArrayList;
import java.util.List;

public class PopMenu {
    public static interface OnMenuItemClickListener {
        abstract public void onMenuItemClick(View view, PopMenuItem item, int position);
    }

    private Context context;
    /**
     * The same list object is handed to the adapter, so it is only ever changed in place.
     */
    private ArrayList<PopMenuItem> items;
    private PopupWindow popupWindow;
    private OnMenuItemClickListener itemListener;
    private ImageView cornerImage;
    private ListView listView;
    private BaseAdapter adapter;

    public PopMenu(Context context) {
        this.context = context;
        items = new ArrayList<PopMenuItem>();

        // The factory methods run from this constructor, before a subclass's own fields are set,
        // so overrides cannot rely on them.
        View contentView = createContentView(context);
        // Focusable in touch mode so the content view can receive the menu key handled below.
        contentView.setFocusableInTouchMode(true);

        adapter = createAdapter(context, items);
        cornerImage = findCornerImage(contentView);

        listView = findListView(contentView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PopMenuItem item = (PopMenuItem)adapter.getItem(position);
                if (itemListener != null) {
                    itemListener.onMenuItemClick(view, item, position);
                }
                // Dismissed after the listener returns, and also when no listener is set.
                popupWindow.dismiss();
            }
        });

        contentView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean retValue = false;
                // Only the menu key while showing is consumed; any other key returns false and is
                // handled as usual.
                if ((keyCode == KeyEvent.KEYCODE_MENU) && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                    retValue = true;
                }
                return retValue;
            }
        });

        // Sized to its content; the final true makes the window focusable so it takes key input
        // while shown.
        popupWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Defaults: half-transparent black list background and the stock corner indicator; both
        // setters can replace them later.
        setMenuBackgroundColor(0x80000000);
        setIndicatorResource(R.drawable.menu_indicator);
    }

    public void setMenuBackgroundColor(int backgroundColor) {
        // A fresh drawable each call, with corners rounded by 5 pixels.
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(backgroundColor);
        bg.setCornerRadius(5);
        listView.setBackgroundDrawable(bg);
    }

    public void setIndicatorResource(int indicatorResId) {
        cornerImage.setBackgroundResource(indicatorResId);
    }

    // 如果子类指定其他布局, 需要重写
    protected View createContentView(Context context) {
        return LayoutInflater.from(context).inflate(R.layout.popmenu_more_layout, null);
    }

    protected ImageView findCornerImage(View contentView) {
        return (ImageView)contentView.findViewById(R.id.corner_iv);
    }

    protected ListView findListView(View contentView) {
        return (ListView)contentView.findViewById(R.id.menu_listview);
    }

    protected BaseAdapter createAdapter(Context context, ArrayList<PopMenuItem> items) {
        return new PopMenuAdapter(context, items);
    }

    public void addItem(PopMenuItem item) {
        this.items.add(item);
        this.adapter.notifyDataSetChanged();
    }

    /**
     * Replaces the menu's contents with newItems in their order.
     */
    public void setItems(List<PopMenuItem> newItems) {
        if (newItems != null) {
            this.items.clear();
        }
        for (PopMenuItem item : newItems) {
            this.items.add(item);
        }
        this.adapter.notifyDataSetChanged();
    }

    public void showAsDropDown(View anchor) {
        this.popupWindow.showAsDropDown(anchor);
    }

    public void dismiss() {
        this.popupWindow.dismiss();
    }

    public void setItemClickListener(OnMenuItemClickListener listener) {
        this.itemListener = listener;
    }

    public boolean isShowing() {
        return this.popupWindow.isShowing();
    }
}
