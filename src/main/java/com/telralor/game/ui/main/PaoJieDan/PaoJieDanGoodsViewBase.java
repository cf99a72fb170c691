/*
 * A tab page that loads one game's jiedan jobs from the Paojiedan list endpoint and shows them,
 * through an adapter made by the subclass, in a pull-to-refresh list. getView builds the view,
 * adapter and list controller, then starts the first load with the loading overlay; a pull or
 * onPageHidden reloads without it. Each load asks for the first 50 jobs in the adapter's mode and
 * replaces the whole list. parentRoot must be set before getView, since it supplies the activity,
 * the loading overlay and the active check.
 */
package com.telralor.game.ui.main.PaoJieDan;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telralor.game.dd.R;
import com.telralor.game.master.goods.PageCallback;
import com.telralor.game.net.ApiRequest;
import com.telralor.game.roots.FragmentRoot;
import com.telralor.game.roots.TabViewBase;
import com.telralor.game.ui.component.PullMode;
import com.telralor.game.ui.component.PullRefreshController;
import com.telralor.game.ui.component.pulltorefresh.PullToRefreshListView;
import com.telralor.game.ui.main.ActionBarHelper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A page of jiedan jobs inside a tab screen (not a fragment itself): it loads the jobs of a game
 * from /Paojiedan/list into a pull-to-refresh list; the subclass binds the rows.
 */
public abstract class PaoJieDanGoodsViewBase implements TabViewBase.TabPage, PageCallback {
	protected FragmentRoot parentRoot;
	protected FragmentRoot pageRoot;
	protected View rootView;

	private String game = "";
	private JieDanGoodsAdapter adapter;
	private PullRefreshController listController;

	protected abstract void setupTitleBar(ActionBarHelper titleBar);

	public abstract JieDanGoodsAdapter createAdapter();

	public abstract void showEmptyState();

	public abstract void bindItemView(View convertView, int position, JieDanGoodsInfo.GoodsItem item);

	public void setGame(String game) {
		// Null becomes the empty string, so the request's game parameter is never null.
		this.game = game == null ? "" : game;
	}

	@Override
	public View getView(LayoutInflater inflater, ViewGroup container) {
		pageRoot = parentRoot;
		rootView = inflater.inflate(R.layout.jiedan_goods_page, container, false);
		adapter = createAdapter();
		listController = new PullRefreshController((PullToRefreshListView) rootView.findViewById(R.id.dan_list)) {
			@Override
			protected void onPull(PullMode.PullDirection direction) {
				refresh(false);
			}
		};
		listController.setAdapter(adapter);
		refresh(true);
		return rootView;
	}

	/** Loads the jobs again (showing the loading overlay when showProgress). */
	public void refresh(boolean showProgress) {
		// Before getView there is no adapter or list, so a refresh then does nothing.
		if (rootView == null) {
			return;
		}
		// The title bar is set up again on every load, through a new helper on the host's
		// activity.
		setupTitleBar(new ActionBarHelper(parentRoot.getActivity()));
		if (showProgress) {
			parentRoot.showLoading(true, false);
		}
		ApiRequest request = new ApiRequest(ApiRequest.baseUrl + "/Paojiedan/list", 0);
		request.addParam("game", game);
		// The adapter's type goes out as the mode, so the subclass's createAdapter decides which
		// list is loaded.
		request.addParam("mode", String.valueOf(adapter.getType()));
		// Always the first page, start 0 and limit 50, and the result replaces the list, so jobs
		// past the fiftieth are not shown.
		request.addParam("start", "0");
		request.addParam("limit", "50");
		request.send(new ApiRequest.ApiCallback() {
			@Override
			public boolean isActive() {
				return parentRoot.isActive();
			}

			@Override
			public void onResult(Object tag, String url, JSONObject json, boolean ok) {
				// The overlay is hidden and the pull indicator stopped on every result, failed
				// ones included.
				parentRoot.showLoading(false, false);
				listController.onRefreshComplete();
				ArrayList<JieDanGoodsInfo.GoodsItem> list = new ArrayList<JieDanGoodsInfo.GoodsItem>();
				// A failed request or a missing items array gives an empty list, which shows
				// error_info_tv and calls showEmptyState.
				JSONArray items = ok ? json.optJSONArray("items") : null;
				for (int i = 0; items != null && i < items.length(); i++) {
					list.add(JieDanGoodsInfo.GoodsItem.parse(items.optJSONObject(i)));
				}
				adapter.setItems(PaoJieDanGoodsViewBase.this, list);
				View empty = rootView.findViewById(R.id.error_info_tv);
				empty.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
				if (list.isEmpty()) {
					showEmptyState();
				}
			}
		});
	}

	/** A job screen opened from this page closed: its job may have changed. */
	@Override
	public void onPageHidden(Class<?> page) {
		refresh(false);
	}
}
