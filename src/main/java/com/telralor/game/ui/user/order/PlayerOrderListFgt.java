/*
 * Lists the buyer's orders for the tab named by the activity's "pagetype" extra or chosen by a tab
 * click. Every load goes through refreshList, which marks the selected tab, asks the server for
 * that tab's state code, and refills the orders list that the adapter reads. A row opens
 * PlayerOrderDetailFgt with the tapped order, and the title bar's button reloads the current tab.
 */
package com.telralor.game.ui.user.order;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.data.order.OrderInfo;
import com.telralor.game.dd.R;
import com.telralor.game.net.ApiRequest;
import com.telralor.game.roots.FragmentRoot;
import com.telralor.game.ui.main.ActionBarHelper;
import com.telralor.game.ui.user.player.PlayerOrderDetailFgt;
import com.telralor.game.util.FragmentNavigator;
import com.telralor.game.utils.IntParser;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The buyer's orders of one state: to pay (tab 0), to receive (1), to confirm (2) or in refund
 * (3). A row opens the order's detail.
 */
public class PlayerOrderListFgt extends FragmentRoot {
	/**
	 * TABS and STATES are parallel: tab i is sent as STATES[i], so tab 3 asks for state 99.
	 */
	private static final int[] TABS = {R.id.player_tab_0, R.id.player_tab_1, R.id.player_tab_2, R.id.player_tab_3};
	private static final String[] STATES = {"0", "1", "2", "99"};

	/**
	 * Filled only in the request callback and read by the adapter. It is cleared each time a
	 * result arrives.
	 */
	private final ArrayList<OrderInfo> orders = new ArrayList<OrderInfo>();
	private int tab;
	private View root;
	private final BaseAdapter adapter = new BaseAdapter() {
		@Override
		public int getCount() {
			return orders.size();
		}

		@Override
		public Object getItem(int position) {
			return orders.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the id, and the click handler indexes orders by
			// position.
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			// Reuses a recycled row when the list offers one, and inflates a new row only
			// otherwise.
			if (view == null) {
				view = LayoutInflater.from(parent.getContext()).inflate(R.layout.player_order_list_item, parent, false);
			}
			OrderInfo order = orders.get(position);
			((TextView) view.findViewById(R.id.player_order_title)).setText(order.title);
			((TextView) view.findViewById(R.id.player_order_no)).setText(order.orderNo);
			((TextView) view.findViewById(R.id.player_order_state)).setText(OrderInfo.getStatusText(order));
			((TextView) view.findViewById(R.id.player_order_price)).setText(IntParser.format(order.price, false) + "元");
			return view;
		}
	};

	@Override
	protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		root = inflater.inflate(R.layout.player_order_list_fgt, container, false);
		// The extra picks the first tab and is used as an index into STATES, so it must be 0 to 3.
		// It defaults to 0.
		tab = getActivity().getIntent().getIntExtra("pagetype", 0);
		for (int i = 0; i < TABS.length; i++) {
			final int index = i;
			root.findViewById(TABS[i]).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					refreshList(index);
				}
			});
		}
		ListView list = (ListView) root.findViewById(R.id.player_order_list);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				PlayerOrderDetailFgt detail = new PlayerOrderDetailFgt();
				// The detail receives this fragment along with the order that was tapped.
				detail.setOrder(PlayerOrderListFgt.this, orders.get(position));
				FragmentNavigator.open(PlayerOrderListFgt.this, detail, 0, false);
			}
		});
		initTitleBar();
		// Runs after root is inflated and the adapter is set, since refreshList reads the tab
		// views from root.
		refreshList(tab);
		return root;
	}

	private void initTitleBar() {
		ActionBarHelper bar = new ActionBarHelper(getActivity());
		bar.init();
		bar.setTitle("我的订单");
		bar.setRightButton(R.drawable.default_ptr_rotate, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// -1 keeps the current tab and reloads it.
				refreshList(-1);
			}
		});
	}

	@Override
	public void onRefresh(int code) {
		// Rebuilds the title bar and its reload button whenever FragmentRoot calls onRefresh. It
		// does not reload the list.
		initTitleBar();
	}

	/** Loads the orders of a tab; -1 reloads the current one. */
	public void refreshList(int tabIndex) {
		// Negative values leave tab unchanged. For example, refreshList(2) followed by
		// refreshList(-1) requests state "2" both times.
		if (tabIndex >= 0) {
			tab = tabIndex;
		}
		for (int i = 0; i < TABS.length; i++) {
			// Exactly one tab view is marked selected, the one matching tab.
			root.findViewById(TABS[i]).setSelected(i == tab);
		}
		ApiRequest request = new ApiRequest(ApiRequest.baseUrl + "/order/list_buyer_orders", 1);
		request.addParam("state", STATES[tab]);
		showLoading(true, false);
		request.send(new ApiRequest.ApiCallback() {
			@Override
			public boolean isActive() {
				return PlayerOrderListFgt.this.isActive();
			}

			@Override
			public void onResult(Object tag, String url, JSONObject json, boolean ok) {
				// Runs first, so the loading view is hidden whatever the result.
				hideLoading();
				// The old rows are dropped even on failure, so a failed load shows an empty list
				// and the empty view.
				orders.clear();
				JSONArray items = json == null ? null : json.optJSONArray("items");
				// The loop runs only when ok is true and an items array exists. A missing array
				// gives zero orders with no error toast.
				for (int i = 0; ok && items != null && i < items.length(); i++) {
					OrderInfo order = new OrderInfo(1);
					order.parseJson(items.optJSONObject(i));
					orders.add(order);
				}
				// The toast uses the server's message when ApiRequest can find one, else the
				// fallback text.
				if (!ok) {
					ToastUtil.show(getActivity(), ApiRequest.getErrorMessage(json, url, "订单加载失败"));
				}
				// Called after both success and failure, so the list always matches the cleared or
				// refilled data.
				adapter.notifyDataSetChanged();
				// The empty view follows the list size after every load.
				root.findViewById(R.id.player_order_empty).setVisibility(orders.isEmpty() ? View.VISIBLE : View.GONE);
			}
		});
	}
}
