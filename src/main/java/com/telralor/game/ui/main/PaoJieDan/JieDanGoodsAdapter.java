/*
 * Holds jiedan job items and builds one row per item, filling its title, summary and price, then
 * handing the row to the owning page's bindItemView for the rest. The page reference arrives with
 * each setItems call, so no row can be built before the first setItems. The type fixed at
 * construction is what the page sends as the list mode.
 */
package com.telralor.game.ui.main.PaoJieDan;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telralor.game.dd.R;
import com.telralor.game.utils.IntParser;

import java.util.ArrayList;

/** The rows of a jiedan job list: type 1 the jobs to take, type 2 the jobs taken. */
public class JieDanGoodsAdapter extends BaseAdapter {
	private final int type;
	private final ArrayList<JieDanGoodsInfo.GoodsItem> items = new ArrayList<JieDanGoodsInfo.GoodsItem>();
	private PaoJieDanGoodsViewBase page;

	public JieDanGoodsAdapter(int type) {
		this.type = type;
	}

	/** The list asked for: 1 the jobs to take, 2 the jobs taken. */
	int getType() {
		return type;
	}

	void setItems(PaoJieDanGoodsViewBase page, ArrayList<JieDanGoodsInfo.GoodsItem> list) {
		this.page = page;
		items.clear();
		// The items are copied into the adapter's own list, so later changes to the caller's list
		// do not alter the rows until the next setItems.
		items.addAll(list);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public JieDanGoodsInfo.GoodsItem getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.jiedan_goods_item, parent, false);
		JieDanGoodsInfo.GoodsItem item = items.get(position);
		((TextView) view.findViewById(R.id.dan_title)).setText(item.title);
		((TextView) view.findViewById(R.id.dan_summary)).setText(item.summary);
		((TextView) view.findViewById(R.id.dan_price)).setText("¥" + IntParser.format(item.price, false));
		// Runs after the title, summary and price are set, so the page can overwrite them or add
		// to the row.
		page.bindItemView(view, position, item);
		return view;
	}
}
