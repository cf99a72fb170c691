/*
 * Turns a list of PopMenuItem into rows showing an icon and a title for a ListView. It keeps the
 * list it is given rather than a copy, so the owner's changes appear after a data-set
 * notification. Each row view stores its child views in a holder set as its tag.
 */
package com.telralor.game.ui.component.popmenu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telralor.game.dd.R;

import java.util.ArrayList;

public class PopMenuAdapter extends BaseAdapter {
    private class MenuItemHolder {
        ImageView icon;
        TextView text;
    }
    private Context context;
    /**
     * Shared with the caller and never copied here.
     */
    private ArrayList<PopMenuItem> items;

    public PopMenuAdapter(Context context, ArrayList<PopMenuItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    public PopMenuItem getItemAt(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow list order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // New rows are inflated without a parent and get a holder, so later binds skip the view
        // lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(this.context).inflate(R.layout.popmenu_more_one_item, null);
            MenuItemHolder holder = new MenuItemHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.menu_icon);
            holder.text = (TextView) convertView.findViewById(R.id.menu_text);
            convertView.setTag(holder);
        } else {
            // A reused view still attached to a parent is removed from it first, so it is returned
            // detached.
            if (convertView.getParent() != null) {
                ViewGroup oldParent = (ViewGroup)convertView.getParent();
                oldParent.removeView(convertView);
            }
        }
        MenuItemHolder holder = (MenuItemHolder)convertView.getTag();
        PopMenuItem item = this.items.get(position);
        // An icon id of 0 means no icon and hides the view; an item with an icon shows it again,
        // since a recycled row may have hidden it.
        if (item.getIconResId() == 0) {
            holder.icon.setVisibility(View.GONE);
        } else {
            holder.icon.setVisibility(View.VISIBLE);
            holder.icon.setImageResource(item.getIconResId());
        }
        holder.text.setText(item.getTitle());
        return convertView;
    }
}
