/*
 * Shows the exception records filed against one order. Creating the view inflates a list, sets a
 * title bar whose right button reloads, and sends the first request at once, so setOrder must be
 * called before then. HistoryRequestListener hands the reply to parseExceptions, which refills the
 * shared exceptions list that ExceptionAdapter draws from, and onDataLoaded then picks between the
 * list and the empty-state panel. When setBuyer(true) was called, the request carries is_buyer and
 * each row gets a report button that opens ReportInvalidException for that record.
 */
package com.telralor.game.ui.user.order_exception;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telralor.game.dd.R;
import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.core.AdjustPriceRequest;
import com.telralor.game.net.ApiRequest;
import com.telralor.game.roots.FragmentRoot;
import com.telralor.game.ui.component.PullMode;
import com.telralor.game.ui.component.PullRefreshController;
import com.telralor.game.ui.component.pulltorefresh.PullToRefreshBase;
import com.telralor.game.ui.component.pulltorefresh.PullToRefreshListView;
import com.telralor.game.ui.main.ActionBarHelper;
import com.telralor.game.data.order.OrderInfo;
import com.telralor.game.util.BrowserOpener;
import com.telralor.game.util.ExternalInfo;
import com.telralor.game.util.FragmentNavigator;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderExceptionHistory  extends FragmentRoot {

	public void setOrder(OrderInfo order) {
		this.order = order;
	}

	/**
	 * Read by both the request and the row binding, so it must be set before the view is created
	 * for the first load to use it.
	 */
	public void setBuyer(boolean isBuyer) {
		this.isBuyer = isBuyer;
	}

	@Override
	protected View onCreateContentView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		contentView = inflater.inflate(R.layout.golditems_listview, null);
		initTitleBar();
		initViews();
		
		return contentView;
	}
	
	private void initTitleBar() {
		ActionBarHelper titleBar = new ActionBarHelper(getActivity());
		titleBar.setTitle("异常历史");
		titleBar.showBackButton();
		// The right button reloads through ensureLoaded, the same path as the first load.
		titleBar.setRightButton(R.drawable.default_ptr_rotate, new HistoryRefreshClickListener(this));
	}
	
	private void initViews() {
		initListView();
		
		this.ensureLoaded(true);
	}

	@Override
	public void onRefresh(int currentFragmentIndex) {
		this.initTitleBar();
	}
	
	private void initListView() {
		PullToRefreshListView listView = (PullToRefreshListView) this.contentView.findViewById(R.id.golditems_lv);
		// Pull modes are disabled and load-more is off, so the list only changes when the whole
		// record set is fetched again.
		this.refreshHelper = new HistoryListStateView(this, listView, PullToRefreshBase.Mode.DISABLED);
		this.refreshHelper.setLoadMoreEnabled(false);
		// The list starts hidden; onDataLoaded shows either it or the empty-state panel once the
		// first reply arrives.
		this.refreshHelper.setVisibility(View.INVISIBLE);
		
		this.adapter = new ExceptionAdapter();
		this.refreshHelper.setAdapter(this.adapter);
	}
	
	/**
	 * Shows the loading dialog only when no pull refresh is running, so a pull never gets both
	 * indicators; the request is sent either way.
	 */
	protected void ensureLoaded(boolean waitDlg) {
		if (!this.refreshHelper.isRefreshing()) {
			showLoading(true, false);
		}
		requestExceptions();
	}
	
	public void requestExceptions() {
		String url = ApiRequest.baseUrl + "/mall/index.php/order_exception/list_order_exception";
		AdjustPriceRequest historyRequest = new AdjustPriceRequest(url, true, 0);
		historyRequest.addParam("orderno", this.order.orderNo);
		// The buyer flag is only added for the buyer; for the seller the parameter is left out
		// rather than sent as 0.
		if (this.isBuyer) {
			historyRequest.addParam("is_buyer", "1");
		}
		historyRequest.setCallback(new HistoryRequestListener(this));
		historyRequest.send();
	}
	
	/**
	 * Rebuilds the list from scratch: it is cleared first, so a failed request, or a reply with no
	 * items key, leaves it empty and the empty-state panel shows.
	 */
	private void parseExceptions(boolean isOk, String body) {
		this.exceptions.clear();
		if (isOk) {
			try {
				JSONObject reply = new JSONObject(body);
				// opt returns null for a missing key, so a reply without items is an empty result,
				// not an error.
				Object items = reply.opt("items");
				if (null != items) {
					JSONArray itemArray = (JSONArray) items;
					int count = itemArray.length();
					for(int i = 0; i < count; i++){
						ExternalInfo item = new ExternalInfo();
						JSONObject itemJson = itemArray.getJSONObject(i);
						item.parse(itemJson);
						this.exceptions.add(item);
					}
				}
			} catch (JSONException e) {
				// A parse error stops the loop, but records read before it stay in the list and
				// are still shown.
				e.printStackTrace();
			}
		}
		// Called on every outcome so the loading dialog and pull indicator always stop.
		this.onDataLoaded();
	}

	private void onDataLoaded() {
		this.showLoading(false, false);		// 隐藏等待框
		this.refreshHelper.onRefreshComplete();	// 停止刷新
		
		// With zero records the list is set to GONE and the empty-state panel to VISIBLE; with one
		// or more records it is the other way round.
		boolean hasExceptions = this.exceptions.size() > 0;
		this.refreshHelper.setVisibility(hasExceptions ? View.VISIBLE : View.GONE);
		this.contentView.findViewById(R.id.goods_error_info_ll).setVisibility(hasExceptions ? View.GONE : View.VISIBLE);
		
		if (hasExceptions) {
			this.adapter.notifyDataSetChanged();
		} 
	}
	
	/**
	 * A record without an exception_id is ignored, since the report screen has nothing to send
	 * without it.
	 */
	private void reportInvalid(ExternalInfo item) {
		String exceptionId = item.getString("exception_id", "");
		if (0 == exceptionId.length()) {
			return;
		}
		
		ReportInvalidException fgt = new ReportInvalidException();
		fgt.setExceptionId(exceptionId);
		FragmentNavigator.open(this, fgt, 0, false);
	}

	////////////////////////////////////////////////////////////////////////
	// ExceptionAdapter

	class ExceptionAdapter extends BaseAdapter {
		// 获取数量
		@Override
		public int getCount() {
			return OrderExceptionHistory.this.exceptions.size();
		}

		// 获取当前对应的对象
		@Override
		public Object getItem(int position) {
			return this.getExceptionAt(position);
		}

		public ExternalInfo getExceptionAt(int position) {
			return OrderExceptionHistory.this.exceptions.get(position);
		}
		
		// 获取当前id
		@Override
		public long getItemId(int position) {
			// Row ids are just positions; the records carry no stable numeric id here.
			return position;
		}

		private View createItemView(int position) {
			LayoutInflater rowInflater = LayoutInflater.from(OrderExceptionHistory.this.getActivity());
			View v = rowInflater.inflate(R.layout.order_exception_oneitem, null);
			return v;
		}

		/**
		 * Rows are recycled by getView, so every per-record view is set again on each call; the
		 * state row is hidden first and shown only for records of type "1".
		 */
		public void bindItemView(View v, int pos) {
			ExternalInfo item = this.getExceptionAt(pos);
			
			((TextView)v.findViewById(R.id.exception)).setText(item.getString("exception", ""));
			TextView stateView = (TextView)v.findViewById(R.id.state);
			View stateRow = v.findViewById(R.id.state_ll);
			stateRow.setVisibility(View.GONE);
			if (item.getString("type", "").equals("1")) {
				stateRow.setVisibility(View.VISIBLE);
				// A missing state counts as "0", i.e. not handled; the unhandled wording then
				// depends on whether the viewer is the buyer.
				if (item.getString("state", "0").equals("1")) {
					stateView.setText("已处理");
				} else {
					if (OrderExceptionHistory.this.isBuyer) {
						stateView.setText("未处理");
					} else {
						stateView.setText("等待玩家处理");
					}
				}
			}
			((TextView)v.findViewById(R.id.start_time)).setText(item.getString("start_time", ""));		
			((TextView)v.findViewById(R.id.solution_time)).setText(item.getString("solution_time", ""));
			TextView tv = (TextView)v.findViewById(R.id.adjust_dd_duration);
			String s = item.getString("adjust_dd_duration", "");
			// The hours unit is added only to a non-empty value, e.g. "12" shows as "12小时" while
			// an empty value stays blank.
			if (s.length() > 0) {
				s += "小时";
			}
			tv.setText(s);
			
			String sp_picture = item.getString("sp_picture", "");
			View pictureView = v.findViewById(R.id.sp_picture);
			// The picture link appears only when the record has one, and its listener is rebound
			// each time to this record's path.
			if (sp_picture.length() > 0) {
				pictureView.setVisibility(View.VISIBLE);
				pictureView.setOnClickListener(new PictureClickListener(this, sp_picture));
			} else {
				pictureView.setVisibility(View.GONE);
			}
			
			// 对买家显示举报异常按钮
			if (OrderExceptionHistory.this.isBuyer) {
				// For the buyer the button is bound to this row's record, replacing any listener
				// left from the recycled row.
				View reportButton = v.findViewById(R.id.report_error);
				reportButton.setVisibility(View.VISIBLE);
				reportButton.setOnClickListener(new ReportErrorClickListener(this, item));
			}
		}

		// 获得当前item的项目数据
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled view is reused as is; only a missing one is inflated.
			View itemView = convertView;
			if (null == itemView) {
				itemView = this.createItemView(position);
			}
			this.bindItemView(itemView, position);
			return itemView;
		}
	}

	
	///////////////////////////////////////////////////////////////////////
	// 数据变量
	
	OrderInfo order;
	boolean isBuyer = false;	// 是否买家
	
	// 界面变量
	View contentView;
	PullRefreshController refreshHelper;	// 每个列表页显示
	ExceptionAdapter adapter;
	
	// 请求到的数据 ExceptionItem
	ArrayList<ExternalInfo> exceptions = new ArrayList<ExternalInfo>();	

	static class HistoryRefreshClickListener implements View.OnClickListener {
		private final OrderExceptionHistory fgt;

		HistoryRefreshClickListener(OrderExceptionHistory fgt) {
			this.fgt = fgt;
		}

		@Override
		public void onClick(View v) {
			fgt.ensureLoaded(true);
		}
	}

	static class HistoryRequestListener extends ApiRequest.ApiCallback {
		private final OrderExceptionHistory fgt;

		HistoryRequestListener(OrderExceptionHistory fgt) {
			this.fgt = fgt;
		}

		@Override
		public boolean isActive() {
			// Reports the fragment's own active state to the request layer.
			return fgt.isActive();
		}

		@Override
		public void onResult(Object tag, String url, JSONObject json, boolean ok) {
			if (!ok) {
				// A failure shows the server's message, or "加载失败" when there is none, and still
				// goes on to parseExceptions so the list clears and loading stops.
				ToastUtil.show(fgt.getActivity(), ApiRequest.getErrorMessage(json, url, "加载失败"));
			}
			// A null reply is passed on as an empty string; if ok is still true that fails to
			// parse and is caught, leaving the list empty.
			fgt.parseExceptions(ok, json == null ? "" : json.toString());
		}
	}

	/** A pull from the top loads the records again. */
	static class HistoryListStateView extends PullRefreshController {
		private final OrderExceptionHistory fgt;

		HistoryListStateView(OrderExceptionHistory fgt, PullToRefreshBase<?> view, PullToRefreshBase.Mode mode) {
			super(view, mode);
			this.fgt = fgt;
		}

		@Override
		protected void onPull(PullMode.PullDirection direction) {
			// A pull reloads with the pull indicator already running, so ensureLoaded skips the
			// loading dialog.
			fgt.ensureLoaded(false);
		}
	}

	/** Shows the record's picture. */
	class PictureClickListener implements View.OnClickListener {
		private final String picture;

		PictureClickListener(ExceptionAdapter adapter, String picture) {
			this.picture = picture;
		}

		@Override
		public void onClick(View v) {
			// A value starting with "http" (which also covers "https") is used as is; anything
			// else is a path under RES_BASE_URL, e.g. "a/b.jpg" becomes RES_BASE_URL + "/a/b.jpg".
			String url = picture.startsWith("http") ? picture : ApiRequest.RES_BASE_URL + "/" + picture;
			BrowserOpener.open(getActivity(), OrderExceptionHistory.this, url);
		}
	}

	class ReportErrorClickListener implements View.OnClickListener {
		private final ExternalInfo item;

		ReportErrorClickListener(ExceptionAdapter adapter, ExternalInfo item) {
			this.item = item;
		}

		@Override
		public void onClick(View v) {
			reportInvalid(item);
		}
	}
}
