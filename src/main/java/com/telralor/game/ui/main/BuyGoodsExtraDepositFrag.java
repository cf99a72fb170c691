/*
 * A single-choice list of extra deposit options from DepositData. An option can be picked only
 * when the order price reaches that option's minimum. OK passes selectedIndex to
 * GoodsDetailFragment.setDepositIndex and leaves by a back press. setData and setDetailFragment
 * must be called before the view is built, since the adapter reads depositData and the OK button
 * calls detailFragment. The fragment and its adapter share selectedIndex, where -1 means no option
 * is chosen.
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
import com.telralor.game.master.goods.DepositData;
import com.telralor.game.master.goods.DepositData.DepositItem;
import com.telralor.game.roots.FragmentRoot;

public class BuyGoodsExtraDepositFrag extends FragmentRoot {

	View rootView;
	
	GoodsDetailFragment detailFragment;
	
	DepositData depositData;
	/**
	 * Index into depositData of the chosen option, or -1; seeded by setData and returned unchanged
	 * by OK.
	 */
	int selectedIndex = -1;
	float basePrice;
	
	DepositOptionAdapter adapter;
	
	public void setDetailFragment(GoodsDetailFragment buyFragment) {
		this.detailFragment = buyFragment;
	}
	
	public void setData(DepositData depositData, float basePrice, int selectedIndex) {
		this.depositData = depositData;
		this.basePrice = basePrice;
		this.selectedIndex = selectedIndex;
	}
	
	@Override
	protected View onCreateContentView(LayoutInflater inflater,
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		
		// Shares this layout with the extra-service screen, including the deposit_lv list and
		// btn_ok.
		rootView = inflater.inflate(R.layout.select_goods_extra_deposit, null);
		initTitleBar();
		initList();
		
		bindOkButton();
		
		return rootView;
	}
		
	private void initList() {
		ListView lvDeposit = (ListView) rootView.findViewById(R.id.deposit_lv); 
		adapter = new DepositOptionAdapter();
		lvDeposit.setAdapter(adapter); 
	}
	
	private void bindOkButton() {
		View btnOK = rootView.findViewById(R.id.btn_ok); 
		btnOK.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				detailFragment.setDepositIndex(selectedIndex);
				getActivity().onBackPressed();
			}
			
		});
	}
	
	private void initTitleBar() {
		ActionBarHelper titleBar = new ActionBarHelper(getActivity());
		titleBar.setTitle("购买额外保障金");
		titleBar.showBackButton();
		titleBar.setRightButtonVisible(false);
	}
	
	@Override
	public void onRefresh(int requestCode) {
		initTitleBar();
	}
	
	/**
	 * Rows map one-to-one to depositData indices and use a single view type, so any convertView
	 * can be rebound.
	 */
	private class DepositOptionAdapter extends BaseAdapter {

		public DepositOptionAdapter() {
			
		}
		
		public int getSelectedIndex() {
			return selectedIndex;
		}
		
		@Override
		public int getCount() {
			return depositData.size();
		}

		public DepositItem getDepositItem(int index)  {
			return depositData.get(index);
		}
		
		@Override
		public Object getItem(int index) {
			return getDepositItem(index);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		private boolean isSelected(int index) {
			return selectedIndex == index;
		}
		
		/**
		 * Checking a different row redraws the list so the previously checked row clears.
		 * Unchecking the selected row only resets selectedIndex, because its checkbox was already
		 * updated.
		 */
		private void updateSelection(DepositItem thisItem, final int index, final CheckBox cb, boolean checked) {
			if (thisItem == null) {
				return;
			}
			
			cb.setChecked(checked);
			
			boolean needFlush = false;
			if (!checked) {
				if (selectedIndex == index) {
					selectedIndex = -1;
				}
			} else {
				if (selectedIndex != index) {
					needFlush = true;
					selectedIndex = index;
				}
			}
			
			if (needFlush) {
				notifyDataSetChanged();
			}
		}
		
		private void bindView(View convertView, final int index) {
			final DepositItem item = getDepositItem(index);
			
			if (item == null) {
				return;
			}
			
			// the option is only available when the order price reaches its minimum
			boolean affordable = false;
			// The minimum is multiplied by 100 so it can be compared with the value parseCents
			// returns for basePrice. For example, minOrderPrice 50 needs a parsed price of at
			// least 5000.
			int price = IntParser.parseCents(basePrice);
			int appendDeposit = item.minOrderPrice * 100;
			if (price >= appendDeposit) {
				affordable = true;
			}
			
			
			TextView tv = (TextView) convertView.findViewById(R.id.item_title);
			// The option's own item.price is shown, not a value derived from basePrice.
			tv.setText("+" + item.guarantee + "保障金, 售价" + IntParser.format(item.price, true));
			
			final CheckBox cb = (CheckBox) convertView.findViewById(R.id.dd_item_cb);
			if (affordable) {
				convertView.setEnabled(true);
				convertView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						boolean isSelected = isSelected(index);
						updateSelection(item, index, cb, !isSelected);
					}
				});
			} else {
				// Recycled rows may still carry listeners from an earlier, affordable bind, so
				// both are cleared here.
				convertView.setEnabled(false);
				cb.setOnClickListener(null);
				convertView.setOnClickListener(null);
			}

			// The checked state follows selectedIndex even for a disabled row, so an index passed
			// through setData can still show as checked.
			if (isSelected(index)) {
				cb.setChecked(true);
			} else {
				cb.setChecked(false);
			}

			
			convertView.findViewById(R.id.item_content_container).setVisibility(View.VISIBLE);
			TextView tvContent = (TextView) convertView.findViewById(R.id.item_content);
			tvContent.setText("订单原价必须满" + item.minOrderPrice + "元");
			
			if (!affordable) {
				// Hint colour and a disabled checkbox mark unaffordable rows; the else branch must
				// restore black, because views are recycled.
				tv.setTextColor(getResources().getColor(R.color.hint_text_color));
				tvContent.setTextColor(getResources().getColor(R.color.hint_text_color));
				cb.setEnabled(false);
			} else {
				tv.setTextColor(getResources().getColor(R.color.black));
				tvContent.setTextColor(getResources().getColor(R.color.black));
				cb.setEnabled(true);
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
		
		private View createView(final int index) {
			return LayoutInflater.from(getActivity()).inflate(R.layout.advancedlist_oneitem, null);
		}
	}
}
