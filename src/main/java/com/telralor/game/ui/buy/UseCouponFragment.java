/*
 * Lists the coupons of a pool handed in by setCouponData, lets the user tick at most one through
 * the row checkbox, and reports the choice back. The caller must call setCouponData before the
 * view is created, along with setSelectedCoupons and setSelectionListener when needed, because
 * initialize loads straight from couponPool. Loading goes through the CouponLoader, which calls
 * back onLoaded. onLoaded switches between the list and the empty view and restores earlier
 * selections. The use button sums the discount of the selected coupons, warns past maxDiscount,
 * passes the ids and total to the listener, and leaves via back press.
 */
package com.telralor.game.ui.buy;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.dd.R;
import com.telralor.game.roots.FragmentRoot;
import com.telralor.game.ui.buy.CouponLoader.CouponItem;
import com.telralor.game.ui.component.PullMode;
import com.telralor.game.ui.component.PullRefreshController;
import com.telralor.game.ui.component.pulltorefresh.PullToRefreshListView;
import com.telralor.game.ui.goodslist.GoodsListListener;
import com.telralor.game.ui.main.ActionBarHelper;
import com.telralor.game.utils.IntParser;

import java.util.HashMap;
import java.util.Map;

public class UseCouponFragment extends FragmentRoot implements GoodsListListener {

	private class CouponAdapter extends BaseAdapter {
		/**
		 * Checked rows are keyed by adapter position. setRowChecked and syncSelection store only
		 * true, so an absent key means unchecked.
		 */
		private HashMap<Integer, Boolean> checkedStates = new HashMap<Integer, Boolean>();

		@Override
		public Object getItem(int position) {
			return this.getCoupon(position);
		}
		
		/**
		 * Marks each row whose userCouponId matches any preselected id. It only adds checks and
		 * does not clear others the way setRowChecked does.
		 */
		public void syncSelection() {
			if (selectedCoupons == null || couponList == null) {
				return;
			}
			
			int count = this.getCount();
			for(int i = 0; i < selectedCoupons.length; ++i) {
				for(int j = 0; j < count; ++j) {
					if (this.getCoupon(j).userCouponId.equals(selectedCoupons[i])) {
						checkedStates.put(j, true);
					}
				}
			}
		}

		@Override
		public int getCount() {
			// Returns zero until loadCoupons assigns couponList, so the list draws nothing before
			// then.
			return (couponList == null) ? 0 : couponList.couponCount();
		}

		public CouponItem getCoupon(int position) {
			return couponList.getCoupon(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		private View createItemView() {
			LayoutInflater inflater = LayoutInflater.from(UseCouponFragment.this.getActivity());
			return inflater.inflate(R.layout.discount_card_one_item, null);
		}

		private void bindItemView(View view, final int position) {
			CouponItem coupon = this.getCoupon(position);

			TextView tv = (TextView) view.findViewById(R.id.discount_title);
			tv.setText(coupon.title);

			tv = (TextView) view.findViewById(R.id.discount_subtitle);
			tv.setText(coupon.useCondition);

			tv = (TextView) view.findViewById(R.id.use_date);
			// An empty end date is shown as a permanent-validity label instead of a date.
			if (coupon.endDate.length() > 0) {
				tv.setText("有效期至:" + coupon.endDate);
			} else {
				tv.setText("永久有效");
			}

			CheckBox cbCheck = (CheckBox) view.findViewById(R.id.select_coupon);
			boolean isChecked = this.isChecked(position);
			cbCheck.setChecked(isChecked);

			View cbCheckLl = view.findViewById(R.id.select_coupon_ll);
			cbCheckLl.setVisibility(View.VISIBLE);
			// Clicking the checkbox area toggles that row. Because views are rebound on reuse,
			// each rebind attaches a listener capturing the current position.
			cbCheckLl.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setRowChecked(position, !isChecked(position));
				}
			});

			// The position tag lets the shared item listener find the coupon without one listener
			// per row.
			view.setTag(position);
			view.setOnClickListener(UseCouponFragment.this.getItemClickListener());
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = this.createItemView();
			}

			this.bindItemView(convertView, position);
			return convertView;
		}

		// Only one coupon can be selected at a time.
		void setRowChecked(int position, boolean checked) {
			// Setting the same state again does nothing and skips the redraw.
			if (checked == this.isChecked(position)) {
				return;
			}

			// Clearing first enforces the single choice. For example, checking row 2 while row 0
			// is checked leaves only row 2.
			checkedStates.clear();
			if (checked) {
				checkedStates.put(position, true);
			} else {
				checkedStates.remove(position);
			}

			notifyDataSetChanged();
		}

		boolean isChecked(int position) {
			boolean checked = false;
			Boolean checkVal = checkedStates.get(position);
			if (checkVal != null) {
				checked = checkVal;
			}
			return checked;
		}

		public String[] getSelectedIds() {

			// Sized from all entries; a stored false value would leave a null slot. setRowChecked
			// never stores false.
			int count = checkedStates.size();
			if (count == 0) {
				return null;
			}

			String[] results = new String[count];
			int resultIndex = 0;
			for (Map.Entry<Integer, Boolean> entry : checkedStates.entrySet()) {
				boolean checked = entry.getValue();
				if (checked) {
					int position = entry.getKey();
					CouponItem coupon = this.getCoupon(position);
					results[resultIndex++] = coupon.userCouponId;
				}
			}

			return results;
		}
	}

	CouponLoader couponList;

	CouponAdapter adapter;

	View rootView;

	CouponLoader couponPool;

	/**
	 * Cap on the summed coupon discount, set by setCouponData. It is only used to warn when the
	 * selection is applied.
	 */
	float maxDiscount = 0f;

	CouponSelectionListener selectionListener = null;

	/**
	 * Coupon ids to show as already checked. syncSelection applies them after each load that has
	 * data.
	 */
	String[] selectedCoupons = null;

	public void setSelectionListener(CouponSelectionListener listener) {
		selectionListener = listener;
	}

	@Override
	public View onCreateContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.use_mycoupon_fgt, container, false);

		this.setupTitleBar();
		this.initialize();

		return rootView;
	}

	public void onListRefresh(int page_index) {
		this.setupTitleBar();
	}

	void initialize() {
		this.setupListView();
		this.bindUseButton();

		loadCoupons();
	}

	private void bindUseButton() {
		rootView.findViewById(R.id.use_my_coupon_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String[] coupons = adapter.getSelectedIds();
				float discount = 0f;
				if (coupons != null) {
					for (int i = 0; i < coupons.length; ++i) {
						// Each selected id is looked up in couponPool, and its discountPrice is
						// added to the total.
						discount += couponPool.findCoupon(coupons[i]).discountPrice;
					}
				}
				// Compares in whole cents by truncating after scaling by 100; for example, 10.005
				// and 10.00 both become 1000 and count as equal. The warning does not stop the
				// selection from being applied.
				if ((int) (discount * 100) > (int) (maxDiscount * 100)) {
					ToastUtil.show(getActivity(), "您使用的优惠券总额超过" + IntParser.format(maxDiscount, false) + "元");
				}
				
				if (selectionListener != null) {
					selectionListener.onCouponsApplied(coupons, discount);
				}

				// Leaves the screen through the host activity's back handling, after the listener
				// has the result.
				getActivity().onBackPressed();
			}
		});
	}

	void setupTitleBar() {
		ActionBarHelper actionBar = new ActionBarHelper(getActivity());

		actionBar.init();
		actionBar.setTitle("可使用的卡券");
		actionBar.setRightButtonVisible(false);
	}

	void setupListView() {
		PullToRefreshListView listView = (PullToRefreshListView) rootView.findViewById(R.id.discount_card_lv);
		refreshHelper = new PullRefreshController(listView) {
			@Override
			public void onPull(PullMode.PullDirection direction) {
				reloadCoupons();
			}
		};
		// The list stays invisible with pulling disabled until onLoaded decides its visibility.
		refreshHelper.setVisibility(View.INVISIBLE);
		refreshHelper.setPullEnabled(false);

		adapter = new CouponAdapter();
		refreshHelper.setAdapter(adapter);
	}

	void loadCoupons() {
		// The displayed list is the pool itself, so couponList and couponPool refer to the same
		// loader.
		couponList = couponPool;
		couponList.setListener(this);

		// With coupons, the loader is given every id in the pool and asked to load. With none,
		// onLoaded runs directly to show the empty state.
		int count = (couponPool == null) ? 0 : couponPool.couponCount();
		if (count > 0) {
			String[] couponIds = new String[count];
			for (int i = 0; i < count; ++i) {
				couponIds[i] = couponPool.getCoupon(i).userCouponId;
			}
			couponList.setCouponIds(couponIds);
			refreshCoupons(true);
		} else {
			onLoaded(null, true);
		}
	}

	PullRefreshController refreshHelper;

	void refreshCoupons(boolean init) {
		// A pull already shows its own indicator, so the loading view is shown only for loads not
		// started by a pull.
		if (!refreshHelper.isRefreshing()) {
			this.showLoading(true, false);
		}

		couponList.load(init);
	}

	private void reloadCoupons() {
		this.refreshCoupons(true);
	}

	@Override
	public void onLoaded(Object result, boolean init_refresh) {
		this.showLoading(false, false);

		if (refreshHelper.isRefreshing()) {
			refreshHelper.onRefreshComplete();
		}

		int count = couponList.couponCount();
		boolean is_data_exists = count > 0;
		// Empty results hide the list and the use button and show the error info view.
		refreshHelper.setVisibility(is_data_exists ? View.VISIBLE : View.GONE);
		LinearLayout errorInfoLL = (LinearLayout) rootView.findViewById(R.id.error_info_ll);
		errorInfoLL.setVisibility(is_data_exists ? View.GONE : View.VISIBLE);
		rootView.findViewById(R.id.use_my_coupon_btn_ll).setVisibility(is_data_exists ? View.VISIBLE : View.GONE);

		if (is_data_exists) {
			// Selections are restored only when there is data. syncSelection changes checked
			// states without redrawing, hence notifyDataSetChanged.
			adapter.syncSelection();
			adapter.notifyDataSetChanged();
		}
	}

	View.OnClickListener itemClickListener;

	public View.OnClickListener getItemClickListener() {
		// One listener is created lazily and shared by all rows, and it reads the row position
		// from the view tag.
		if (itemClickListener == null) {
			itemClickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int position = (Integer) v.getTag();
					CouponItem coupon = couponList.getCoupon(position);
					onCouponClicked(coupon);
				}
			};
		}

		return itemClickListener;
	}

	private void onCouponClicked(CouponItem coupon) {
	}

	/**
	 * Must be called before the view is created, since loadCoupons reads couponPool during
	 * onCreateContentView.
	 */
	public void setCouponData(float discount, CouponLoader couponPool) {
		this.maxDiscount = discount;
		this.couponPool = couponPool;
	}

	public void setSelectedCoupons(String[] coupons) {
		this.selectedCoupons = coupons;
	}

}
