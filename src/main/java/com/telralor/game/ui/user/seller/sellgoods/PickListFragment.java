/*
 * Base class for the server-backed pick lists. When the view is created it sets the title bar,
 * sends the subclass's request and fills the list with the rows that readRows returns. A tapped
 * row reaches onPicked only as a position, so each subclass must keep its own data in the same
 * order as the rows it returns.
 */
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
import com.telralor.game.net.ApiRequest;
import com.telralor.game.roots.FragmentRoot;
import com.telralor.game.ui.main.ActionBarHelper;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A list to pick from under a title (layout sell_pick_list), its rows loaded from the server:
 * subclasses name the request, read the rows of its answer and take the pick.
 */
public abstract class PickListFragment extends FragmentRoot {
	private final String title;

	protected PickListFragment(String title) {
		this.title = title;
	}

	protected abstract ApiRequest createRequest();

	/** The texts of the rows in a good answer. */
	protected abstract ArrayList<String> readRows(JSONObject json);

	protected abstract void onPicked(int position);

	@Override
	protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View root = inflater.inflate(R.layout.sell_pick_list, container, false);
		// Sets the title right away, before the request is even sent.
		onRefresh(0);
		final ListView list = (ListView) root.findViewById(R.id.pick_list);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onPicked(position);
			}
		});
		createRequest().send(new ApiRequest.ApiCallback() {
			@Override
			public boolean isActive() {
				// Ties the request's life to the fragment's own isActive.
				return PickListFragment.this.isActive();
			}

			@Override
			public void onResult(Object tag, String url, JSONObject json, boolean ok) {
				// On failure a toast shows, the list gets no adapter, and the empty view is left
				// as the layout declares it.
				if (!ok) {
					ToastUtil.show(getActivity(), ApiRequest.getErrorMessage(json, url, "加载失败"));
					return;
				}
				// readRows runs only for a good answer.
				ArrayList<String> rows = readRows(json);
				list.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, rows));
				// The empty view is visible only when a good answer produced no rows.
				root.findViewById(R.id.pick_empty).setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
			}
		});
		return root;
	}

	/**
	 * Builds a new ActionBarHelper on every call and sets the stored title; the id is not read.
	 */
	@Override
	public void onRefresh(int id) {
		ActionBarHelper bar = new ActionBarHelper(getActivity());
		bar.init();
		bar.setTitle(title);
	}
}
