package com.telralor.game.ui.user.seller.sellgoods;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.telralor.game.chongnengbase.JsonFields;
import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.dd.R;
import com.telralor.game.net.ApiRequest;
import com.telralor.game.roots.FragmentRoot;
import com.telralor.game.ui.main.ActionBarHelper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/** 选择套餐: the packages of a category (/product/taocan_list); a pick goes back to the form. */
public class SelectEditTaocanViewPageFgt extends FragmentRoot {

	public interface OnTaocanSelectListener {
		void onTaocanSelected(String taocanID, String taocanText);
	}

	private final ArrayList<String> ids = new ArrayList<String>();
	private final ArrayList<String> names = new ArrayList<String>();
	private String gameId = "", categoryId = "";
	private OnTaocanSelectListener listener;
	private View root;

	public void init(String gameId, String categoryId, OnTaocanSelectListener listener) {
		this.gameId = gameId;
		this.categoryId = categoryId;
		this.listener = listener;
	}

	@Override
	protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		root = inflater.inflate(R.layout.sell_pick_list, container, false);
		ActionBarHelper bar = new ActionBarHelper(getActivity());
		bar.init();
		bar.setTitle("选择套餐");
		((ListView) root.findViewById(R.id.pick_list)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				listener.onTaocanSelected(ids.get(position), names.get(position));
				getFragmentManager().popBackStack();
			}
		});
		ApiRequest request = new ApiRequest(ApiRequest.baseUrl + "/product/taocan_list", 0);
		request.addParam("game", gameId);
		request.addParam("category", categoryId);
		request.send(new ApiRequest.ApiCallback() {
			@Override
			public boolean isActive() {
				return SelectEditTaocanViewPageFgt.this.isActive();
			}

			@Override
			public void onResult(Object tag, String url, JSONObject json, boolean ok) {
				if (!ok) {
					ToastUtil.show(getActivity(), ApiRequest.getErrorMessage(json, url, "加载失败"));
					return;
				}
				JSONArray items = json.optJSONArray("items");
				for (int i = 0; items != null && i < items.length(); i++) {
					ids.add(JsonFields.getString(items.optJSONObject(i), "id"));
					names.add(JsonFields.getString(items.optJSONObject(i), "name"));
				}
				((ListView) root.findViewById(R.id.pick_list)).setAdapter(
						new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, names));
				root.findViewById(R.id.pick_empty).setVisibility(names.isEmpty() ? View.VISIBLE : View.GONE);
			}
		});
		return root;
	}
}
