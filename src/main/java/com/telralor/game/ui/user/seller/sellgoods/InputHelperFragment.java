package com.telralor.game.ui.user.seller.sellgoods;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.dd.R;
import com.telralor.game.master.inputhelp.InputHelpList;
import com.telralor.game.net.ApiRequest;
import com.telralor.game.roots.FragmentRoot;
import com.telralor.game.ui.main.ActionBarHelper;

import org.json.JSONObject;

import java.util.ArrayList;

/** 输入帮助: the category's ready-made titles (/product/input_help); a pick goes back to the form. */
public class InputHelperFragment extends FragmentRoot {

	public interface InputHelperListener {
		void onHelpSelected(InputHelpList.HelpItem item);
	}

	private final InputHelpList helps = new InputHelpList();
	private InputHelperListener listener;
	private String gameId = "", categoryType = "", categoryId = "";
	private View root;

	public void setListener(InputHelperListener listener) {
		this.listener = listener;
	}

	public void setCategory(String gameId, String categoryType, String categoryId) {
		this.gameId = gameId;
		this.categoryType = categoryType;
		this.categoryId = categoryId;
	}

	@Override
	protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		root = inflater.inflate(R.layout.sell_pick_list, container, false);
		ActionBarHelper bar = new ActionBarHelper(getActivity());
		bar.init();
		bar.setTitle("输入帮助");
		((ListView) root.findViewById(R.id.pick_list)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (listener != null) {
					listener.onHelpSelected(helps.items.get(position));
				}
				getFragmentManager().popBackStack();
			}
		});
		ApiRequest request = new ApiRequest(ApiRequest.baseUrl + "/product/input_help", 0);
		request.addParam("game", gameId);
		request.addParam("category_type", categoryType);
		request.addParam("category", categoryId);
		request.send(new ApiRequest.ApiCallback() {
			@Override
			public boolean isActive() {
				return InputHelperFragment.this.isActive();
			}

			@Override
			public void onResult(Object tag, String url, JSONObject json, boolean ok) {
				if (!ok) {
					ToastUtil.show(getActivity(), ApiRequest.getErrorMessage(json, url, "加载失败"));
					return;
				}
				helps.parse(json);
				ArrayList<String> rows = new ArrayList<String>();
				for (InputHelpList.HelpItem item : helps.items) {
					rows.add(item.text);
				}
				((ListView) root.findViewById(R.id.pick_list)).setAdapter(
						new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, rows));
				root.findViewById(R.id.pick_empty).setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
			}
		});
		return root;
	}
}
