/*
 * Shows the first Item of the list passed to setGoods, priced at unitPrice, and checks a typed
 * quantity. It then passes the whole list, the price and the quantity to the order form. setGoods
 * must run before the view is made, because onCreateContentView reads the first item.
 */
package com.telralor.game.ui.goodslist;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.dd.R;
import com.telralor.game.roots.FragmentRoot;
import com.telralor.game.ui.buy.BuySideWaisheFragment;
import com.telralor.game.ui.main.ActionBarHelper;
import com.telralor.game.util.FragmentNavigator;
import com.telralor.game.util.ImageLoader;
import com.telralor.game.utils.IntParser;

import java.util.ArrayList;
import java.util.List;

/**
 * A side product (周边): its picture, price and stock; the buyer picks a quantity and goes on to the
 * order form (BuySideWaisheFragment).
 */
public class Goods_Side_detailFragment extends FragmentRoot {
	/** One product: "1" or "2" as its sale type, its stock and its pictures. */
	public static class Item {
		/**
		 * These fields are kept as strings. Stock is turned into a number with IntParser only when
		 * a quantity is checked.
		 */
		public String saleType = "";
		public String title = "";
		public String stock = "";
		public String ppId = "";
		public List<Picture> pictures;
	}

	public static class Picture {
		public String url = "";
	}

	private ArrayList<Item> items = new ArrayList<Item>();
	private float unitPrice;
	private View root;

	public void setGoods(ArrayList<Item> items, float unitPrice) {
		this.items = items;
		this.unitPrice = unitPrice;
	}

	@Override
	protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		root = inflater.inflate(R.layout.goods_side_detail, container, false);
		// Resets the host activity's title bar to the default bar with the title 商品详情, before the
		// content is filled in.
		onRefresh(0);
		// Throws if the list is empty. Only the first item's fields and its first picture are
		// shown.
		Item item = items.get(0);
		((TextView) root.findViewById(R.id.side_title)).setText(item.title);
		((TextView) root.findViewById(R.id.side_price)).setText("¥ " + IntParser.format(unitPrice));
		((TextView) root.findViewById(R.id.side_stock)).setText("库存: " + item.stock);
		if (item.pictures != null && !item.pictures.isEmpty()) {
			ImageLoader.load(item.pictures.get(0).url, (ImageView) root.findViewById(R.id.side_picture));
		}
		root.findViewById(R.id.side_buy_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				buy();
			}
		});
		return root;
	}

	@Override
	public void onRefresh(int id) {
		ActionBarHelper bar = new ActionBarHelper(getActivity());
		bar.init();
		bar.setTitle("商品详情");
	}

	private void buy() {
		String qty = ((EditText) root.findViewById(R.id.side_qty)).getText().toString().trim();
		int count = IntParser.toInt(qty);
		// The quantity must be from 1 up to the first item's stock. With stock "5", "3" passes,
		// while "0" or "6" shows a toast.
		if (count <= 0 || count > IntParser.toInt(items.get(0).stock)) {
			ToastUtil.show(getActivity(), "购买数量有误");
			return;
		}
		BuySideWaisheFragment form = new BuySideWaisheFragment();
		form.setGoodsData(items, unitPrice, String.valueOf(count));
		FragmentNavigator.open(this, form, 0, false);
	}
}
