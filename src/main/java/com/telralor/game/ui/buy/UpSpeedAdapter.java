/*
 * Supplies rows for a list of speed-up options, each showing the option's button text and its
 * price. Rows are inflated once, and their two text views are cached in a ViewHolder stored as the
 * view's tag, so recycled views skip the lookups. A price in mode 1 is scaled by the rate string
 * and rounded up to a whole amount, while any other mode shows the stored price. Both are shown
 * with two decimals.
 */
package com.telralor.game.ui.buy;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telralor.game.model.goods.UpSpeedOption;
import com.telralor.game.utils.IntParser;
import com.telralor.game.dd.R;

import java.util.ArrayList;

public class UpSpeedAdapter extends BaseAdapter {
    
    
    private final Context context;
    private final ArrayList<UpSpeedOption.Item> items;
    /**
     * The row count comes from the caller, not from items. getView indexes items by position, so
     * count must not exceed items.size().
     */
    private final int count;
    private final LayoutInflater inflater;
    private final String rate;
    
    
    public UpSpeedAdapter(Context context, int count, ArrayList<UpSpeedOption.Item> items, String rate) {
        this.context = context;
        this.items = items;
        this.count = count;
        this.inflater = LayoutInflater.from(context);
        this.rate = rate;
    }
    
    @Override
    public int getCount() {
        return count;
    }
    
    @Override
    public Object getItem(int position) {
        return null;
    }
    
    @Override
    public long getItemId(int position) {
        return 0;
    }
    
    public class ViewHolder {
        public TextView title;
        public TextView sellPrice;
    }
    
    @Override
    public View getView(int position, View view, ViewGroup group) {
        UpSpeedAdapter.ViewHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.item_buydd_upspeed, null);
            holder = new UpSpeedAdapter.ViewHolder();
            holder.title = (TextView) view.findViewById(R.id.tv_item_buyddupspeed_tille);
            holder.sellPrice = (TextView) view.findViewById(R.id.tv_item_buyddupspeed_sellprice);
            view.setTag(holder);
        } else {
            holder = (UpSpeedAdapter.ViewHolder) view.getTag();
        }
        
        float itemPrice = items.get(position).price;
        String buttonvalue = items.get(position).buttonValue;
        int itemPriceMode =items.get(position).priceMode;
        if (itemPriceMode == 1) {
            // price scaled by the rate, truncated to cents, then rounded up to a whole number
            int ceilPrice = (int) Math.ceil((int) (IntParser.toFloat(rate) * itemPrice * 100.0F) / 100.0);
            String ceilText = "" + ceilPrice;
            holder.sellPrice.setText(String.format("%.2f", IntParser.toFloat(ceilText)));
        } else {
            // Other price modes show the stored price as is, e.g. 12.5 as "12.50".
            holder.sellPrice.setText(String.format("%.2f", itemPrice));
        }
        holder.title.setText(buttonvalue);
        return view;
    }
}
