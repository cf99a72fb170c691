package com.telralor.game.ui.user.seller.saleensure;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.telralor.game.chongnengbase.JsonFields;
import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.dd.R;
import com.telralor.game.net.ApiRequest;
import com.telralor.game.roots.FragmentRoot;
import com.telralor.game.ui.main.ActionBarHelper;
import com.telralor.game.util.FragmentNavigator;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/** 开通VIP: the seller VIP packages (/mallvip/vip_list); a package opens its detail and purchase page. */
public class OpenVipFgt extends FragmentRoot {

	/** One VIP package: its prices in yuan and the credit it adds. */
	public static class VipItem {
		public String id = "";
		public String name = "";
		public int creditAdd;
		public int annualFee;
		public int deposit;
	}

	private final ArrayList<VipItem> items = new ArrayList<VipItem>();
	private View root;

	@Override
	protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		root = inflater.inflate(R.layout.sell_pick_list, container, false);
		onRefresh(0);
		((ListView) root.findViewById(R.id.pick_list)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				FragmentNavigator.open(OpenVipFgt.this, new VipItemDetailFgt(items.get(position)), 0, false);
			}
		});
		new ApiRequest(ApiRequest.baseUrl + "/mallvip/vip_list", 0).send(new ApiRequest.ApiCallback() {
			@Override
			public boolean isActive() {
				return OpenVipFgt.this.isActive();
			}

			@Override
			public void onResult(Object tag, String url, JSONObject json, boolean ok) {
				if (!ok) {
					ToastUtil.show(getActivity(), ApiRequest.getErrorMessage(json, url, "加载失败"));
					return;
				}
				showItems(json.optJSONArray("items"));
			}
		});
		return root;
	}

	@Override
	public void onRefresh(int id) {
		ActionBarHelper bar = new ActionBarHelper(getActivity());
		bar.init();
		bar.setTitle("开通VIP");
	}

	private void showItems(JSONArray array) {
		ArrayList<String> rows = new ArrayList<String>();
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject o = array.optJSONObject(i);
			VipItem item = new VipItem();
			item.id = JsonFields.getString(o, "id");
			item.name = JsonFields.getString(o, "name");
			item.creditAdd = JsonFields.getInt(o, "credit_add");
			item.annualFee = JsonFields.getInt(o, "annual_fee");
			item.deposit = JsonFields.getInt(o, "deposit");
			items.add(item);
			rows.add(item.name + "  年费" + item.annualFee + "元  保证金" + item.deposit + "元");
		}
		((ListView) root.findViewById(R.id.pick_list)).setAdapter(
				new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, rows));
		((TextView) root.findViewById(R.id.pick_empty)).setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
	}
}
