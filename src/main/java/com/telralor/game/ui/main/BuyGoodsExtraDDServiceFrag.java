/*
 * A screen for choosing at most one add-on service from two groups, "upspeed" and "upwins", shown
 * in one list with a header row per group; OK hands the choice back to GoodsDetailFragment and
 * leaves by a back press. setData and setDetailFragment must be called before the view is built,
 * because the adapter reads extraData in its constructor and the OK button calls detailFragment.
 * The fragment and its inner adapter share speedIndex and winIndex, where -1 means no choice in
 * that group. Any click that leaves an option selected clears the other group's index.
 */
package com.telralor.game.ui.main;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.telralor.game.dd.R;
import com.telralor.game.utils.IntParser;
import com.telralor.game.master.goods.ExtraServiceData;
import com.telralor.game.master.goods.ExtraServiceData.ExtraServiceItem;
import com.telralor.game.roots.FragmentRoot;

import java.util.ArrayList;

public class BuyGoodsExtraDDServiceFrag extends FragmentRoot {

	View rootView;
	
	GoodsDetailFragment detailFragment;
	
	/**
	 * Item lists from extraData; each item row's position is turned into an index into one of
	 * these lists by bindView.
	 */
	ArrayList<ExtraServiceData.ExtraServiceItem> speedItems;
	ArrayList<ExtraServiceData.ExtraServiceItem> winItems;

	/**
	 * Indexes into speedItems and winItems of the chosen option, or -1. They start from the values
	 * given to setData and are exactly what OK returns.
	 */
	int speedIndex = -1;
	int winIndex = -1;
	ExtraServiceData extraData;
	
	/**
	 * Order price fed to ExtraServiceData.calcPrice to get each option's sell price, which is also
	 * the payout shown when an item has no compensation.
	 */
	float basePrice;
	
	UpgradeOptionAdapter adapter;
	
	public void setDetailFragment(GoodsDetailFragment buyFragment) {
		this.detailFragment = buyFragment;
	}
	
	public void setData(ExtraServiceData extraData, float basePrice, int speedIndex, int winIndex) {
		this.extraData = extraData;
		
		speedItems = this.extraData.getItems("upspeed");
		winItems = this.extraData.getItems("upwins");
		
		this.basePrice = basePrice;
		
		this.speedIndex = speedIndex;
		this.winIndex = winIndex;
	}
	
	@Override
	protected View onCreateContentView(LayoutInflater inflater,
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		
		// Uses the same layout as the deposit screen, so the list keeps the deposit_lv id.
		rootView = inflater.inflate(R.layout.select_goods_extra_deposit, null);
		initTitleBar();
		initList();
		
		bindOkButton();
		
		return rootView;
	}
		
	private void initList() {
		ListView serviceList = (ListView) rootView.findViewById(R.id.deposit_lv); 
		adapter = new UpgradeOptionAdapter();
		serviceList.setAdapter(adapter); 
	}
	
	private void bindOkButton() {
		View btnOK = rootView.findViewById(R.id.btn_ok); 
		btnOK.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both indices are passed even when one is -1; the detail fragment receives "no
				// choice" in that form.
				detailFragment.setSpeedWinIndex(speedIndex, winIndex);
				getActivity().onBackPressed();
			}
			
		});
	}
	
	private void initTitleBar() {
		ActionBarHelper titleBar = new ActionBarHelper(getActivity());
		titleBar.setTitle("购买附加高级服务");
		titleBar.showBackButton();
		titleBar.setRightButtonVisible(false);
	}
	
	@Override
	public void onRefresh(int requestCode) {
		initTitleBar();
	}
	
	/**
	 * Rows are laid out as [speed header, speed items…, win header, win items…]. For 2 speed and 3
	 * win items, speedCount is 3 and winCount is 4, giving 7 rows: 0 and 3 are headers, 1–2 are
	 * speed items and 4–6 are win items.
	 */
	private class UpgradeOptionAdapter extends BaseAdapter {
		private static final int TYPE_ITEM = 1;
		private static final int TYPE_HEADER = 0;
		
		private int speedCount = 0;
		private int winCount = 0;

		public UpgradeOptionAdapter() {
			loadCounts();
		}
		
		/**
		 * Counts come from extraData.count, not from the list sizes. A group with no items gets
		 * neither a header nor rows, so its count stays 0.
		 */
		public void loadCounts() {
			int speedItemCount = extraData.count("upspeed");
			int winItemCount = extraData.count("upwins");
			
			// one extra row per group for its header
			if (speedItemCount > 0) {
				speedCount = speedItemCount + 1;
			}
			
			if (winItemCount > 0) {
				winCount = winItemCount + 1;
			}
		}
		
		@Override
		public int getCount() {
			return speedCount + winCount;
		}		

		@Override
		public int getViewTypeCount() {
			return 2;
		}
		
		@Override
		public int getItemViewType(int position) {
			if (isHeaderPosition(position)) {
				return TYPE_HEADER;
			} else {
				return TYPE_ITEM;
			}
		}
		
		/**
		 * A header sits at row 0 and at row speedCount. When the speed group is empty, speedCount
		 * is 0, so row 0 is the only header and it belongs to the win group.
		 */
		public boolean isHeaderPosition(int position) {
			if (position == 0 || position == speedCount) {
				return true;
			} else {
				return false;	
			}
		}
		
		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		/**
		 * There are two layouts, matching getViewTypeCount of 2. ListView only recycles a
		 * convertView of the same type, which lets getView reuse a row without checking its
		 * layout.
		 */
		private View createView(final int position) {
			if (getItemViewType(position) == TYPE_ITEM) {
				return LayoutInflater.from(getActivity()).inflate(R.layout.advancedlist_oneitem, null);
			} else {
				return LayoutInflater.from(getActivity()).inflate(R.layout.listview_title_item, null);
			}
		}
		
		public void bindView(View view, final int position) {
			if (getItemViewType(position) == TYPE_ITEM) {
				if (position < speedCount) {
					// Subtracts the speed header: row 1 maps to index 0. For win rows both the
					// speed rows and the win header are subtracted, so row 5 with speedCount 3
					// gives 5-3-1 = 1.
					final int index = position - 1;
					ExtraServiceItem item = BuyGoodsExtraDDServiceFrag.this.speedItems.get(index);
					
					bindItem(view, item, index);
				} else {
					final int index = position - speedCount - 1;
					ExtraServiceItem item = BuyGoodsExtraDDServiceFrag.this.winItems.get(index);
					
					bindItem(view, item, index);
				}
			} else {
				TextView tv = (TextView) view.findViewById(R.id.text);
				// The header at speedCount is given the win group's title; the other header, row 0
				// when speed items exist, gets the speed title.
				if (position == speedCount) {
					tv.setText("保证胜率");
				} else {
					tv.setText("提高效率");
				}
			}
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = createView(position);
			}
			bindView(convertView, position);
			return convertView;
		}
		
		private void bindItem(View convertView, final ExtraServiceItem item, final int index) {
			if (item == null) {
				return;
			}
			
			TextView tv = (TextView) convertView.findViewById(R.id.item_title);
			
			float sellPrice = ExtraServiceData.calcPrice(item, basePrice);
			tv.setText(item.title + ", 售价"  + IntParser.format(sellPrice, true) + "元" );
			
			final CheckBox cb = (CheckBox) convertView.findViewById(R.id.dd_item_cb);
			// Selection is read again at click time rather than captured at bind time, so a
			// recycled row toggles against the current indices.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					boolean isChecked = isChecked(item, index);
					updateSelection(item, index, cb, !isChecked);
				}
			});

			boolean isChecked = isChecked(item, index);
			if (isChecked) {
				cb.setChecked(true);
			} else {
				cb.setChecked(false);
			}
			
			convertView.findViewById(R.id.item_content_container).setVisibility(View.VISIBLE);
			TextView tvContent = (TextView) convertView.findViewById(R.id.item_content);
			
			// A positive compensation is shown as the payout; otherwise the payout equals the
			// computed sell price.
			if (item.compensation > 0) {
				tvContent.setText("如果未达成, 则赔付" + IntParser.format(item.compensation, false) + "元");
			} else {
				tvContent.setText("如果未达成, 则赔付" + IntParser.format(sellPrice, true) + "元");
			}
		}
		
		/**
		 * The group is chosen by item.type. Any type other than "upspeed" is checked against
		 * winIndex.
		 */
		private boolean isChecked(ExtraServiceItem item, int index) {
			boolean isChecked = true;
			if (item.type.equals("upspeed")) {
				if (speedIndex != index) {
					isChecked = false;
				}
			} else {
				if (winIndex != index) {
					isChecked = false;
				}
			}
			
			return isChecked;
		}
		
		/**
		 * Sets the checkbox directly, then updates the group index. Selecting a new option always
		 * redraws the list so other rows' checkboxes follow the indices. Clearing the current
		 * option only resets its index, since its checkbox was already set.
		 */
		private void updateSelection(final ExtraServiceItem item, final int index, final CheckBox cb, boolean checked) {
			if (item == null) {
				return;
			}
			
			cb.setChecked(checked);
			boolean needFlush = false;
			
			if (item.type.equals("upspeed")) {
				if (!checked) {
					if (speedIndex == index) {
						speedIndex = -1;
					}
				} else {
					if (speedIndex != index) {
						speedIndex = index;
						needFlush = true;
					}
				}
				
				// speed and win options exclude each other
				if (speedIndex != -1) {
					// Any state with a speed choice clears the win choice and redraws, so at most
					// one group shows a checked row.
					winIndex = -1;
					needFlush = true;
				}
			} else {
				if (!checked) {
					if (winIndex == index) {
						winIndex = -1;
					}
				} else {
					if (winIndex != index) {
						winIndex = index;
						needFlush = true;
					}
				}

				// Mirrors the speed branch: a live win choice clears speedIndex and forces a
				// redraw.
				if (winIndex != -1) {
					speedIndex = -1;
					needFlush = true;
				}
			}
			
			if (needFlush) {
				notifyDataSetChanged();
			}
		}
	}
}
