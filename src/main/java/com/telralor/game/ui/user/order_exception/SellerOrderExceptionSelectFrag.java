/*
 * Offers the seller a grid of exception kinds for an order and routes each choice. Each cell pairs
 * an icon from iconResIds with the label at the same index of titles. The icon's drawable id
 * doubles as the kind's type code, so the TYPE_ constants equal those ids. Choosing the password
 * kind files it at once through add_password_error; every other kind opens
 * SellerOrderExceptionHandler with that id and label. The section's link opens
 * OrderExceptionHistory for the same order.
 */
package com.telralor.game.ui.user.order_exception;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.core.AdjustPriceRequest;
import com.telralor.game.core.callback.OnActionListener;
import com.telralor.game.dd.R;
import com.telralor.game.master.net.HttpClient;
import com.telralor.game.net.ApiRequest;
import com.telralor.game.roots.FragmentRoot;
import com.telralor.game.ui.adapter.ImageGridAdapter;
import com.telralor.game.ui.main.LayoutBuilder;
import com.telralor.game.ui.main.ActionBarHelper;
import com.telralor.game.data.order.OrderInfo;
import com.telralor.game.util.FragmentNavigator;

import java.util.ArrayList;

public class SellerOrderExceptionSelectFrag extends FragmentRoot {
	/**
	 * Type codes are drawable ids, so a grid position's icon id can be compared directly against
	 * these constants.
	 */
	public static final int TYPE_ACCOUNT_ERROR = R.drawable.order_exp_account;

	public static final int TYPE_LOCK = R.drawable.order_exp_lock;

	public static final int TYPE_PLAYED = R.drawable.order_exp_played;

	public static final int TYPE_LACK = R.drawable.order_exp_lack;

	public static final int TYPE_ADD_PRICE = R.drawable.order_exp_addprice;

	public static final int TYPE_MAINTAIN = R.drawable.order_exp_maintain;
	
	public void setOrder(OrderInfo order) {
		this.order = order;
	}

	public void setListener(OnActionListener listener) {
		this.listener = listener;
	}

	@Override
	protected View onCreateContentView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		this.contentView = LayoutBuilder.inflateLayout(inflater);
		this.initTitleBar();
		this.initPlaceholder();
		this.initGrid();
		return this.contentView;
	}

	private void initTitleBar() {
		ActionBarHelper titleBar = new ActionBarHelper(this.getActivity());
		titleBar.showBackButton();
		titleBar.setRightButtonVisible(false);
		titleBar.setTitle("代练问题处理");
	}

	@Override
	public void onRefresh(int currentFragmentIndex) {
		this.initTitleBar();
	}

	private void initPlaceholder() {
	}

	private void initGrid() {
		// The layout holds a single section, holding the section title, the history link and the
		// grid.
		LayoutBuilder.setSectionCount(this.contentView, 1);

		LayoutBuilder.getSectionTitleView(this.contentView, 0).setText("选择问题");
		TextView historyView = LayoutBuilder.getSectionRightView(this.contentView, 0);
		// The history link is underlined through HTML markup and coloured to read as a link.
		historyView.setText(Html.fromHtml("<u>查看历史</u>"));
		historyView.setTextColor(getResources().getColor(R.color.lightblue));

		historyView.setOnClickListener(new ViewHistoryClickListener(this));
		ArrayList<ImageGridAdapter.ImageGridItem> data = new ArrayList<ImageGridAdapter.ImageGridItem>();
		// iconResIds and titles are parallel arrays: index i gives both the icon and the label, so
		// reordering one without the other mislabels cells, and titles must be at least as long.
		for(int i = 0; i < iconResIds.length; i++) {
			ImageGridAdapter.ImageGridItem item = new ImageGridAdapter.ImageGridItem();
			item.title = titles[i];

			item.uri = "drawable://" + iconResIds[i];
			data.add(item);
		}
		ImageGridAdapter adapter = new ImageGridAdapter(this.getActivity(), data, ImageView.ScaleType.CENTER_INSIDE);
		GridView gridView = LayoutBuilder.getSectionGridView(this.contentView, 0);
		gridView.setAdapter(adapter);
		adapter.setStyle(2);
		gridView.setOnItemClickListener(new ExceptionGridItemClickListener(this, adapter));
	}

	final void openHistory() {
		// Only the order is passed, so the history opens with isBuyer left false and shows the
		// seller's wording with no report buttons.
		OrderExceptionHistory fgt = new OrderExceptionHistory();
		fgt.setOrder(this.order);
		FragmentNavigator.open(this, fgt, 0, false);
	}
	
	private void openHandler(int type, String exception) {
		SellerOrderExceptionHandler fgt = new SellerOrderExceptionHandler();
		fgt.setOrder(this.order);
		// The label is passed as the exception text shown on the handler screen; no extra fields
		// are set, so the handler shows no inputs.
		fgt.setExceptionInfo(type, exception);
		FragmentNavigator.open(this, fgt, 0, false);
	}

	/**
	 * Sends just the order number, with no picture or type code, and shows the loading dialog
	 * until PasswordErrorResultListener answers.
	 */
	void reportPasswordError() {
		this.showLoading(true, false);
		String url = ApiRequest.baseUrl + "/mall/index.php/Order_exception/add_password_error";
		AdjustPriceRequest request = new AdjustPriceRequest(url, true, 1);
		request.addParam("orderno", this.order.orderNo);
		request.setCallback(this, new PasswordErrorResultListener(this));
		request.send();
	}
	
	
	//////////////////////////////////////////////////////////
	
	OrderInfo order;
	OnActionListener listener = null;

	View contentView;

	
	int[] iconResIds = {
			R.drawable.order_exp_account,
			R.drawable.order_exp_lock,
			R.drawable.order_exp_played,
			R.drawable.order_exp_lack,
			R.drawable.order_exp_addprice,
			R.drawable.order_exp_maintain,
	};

	String [] titles = {
		"账号密码错误", "账号异地登录保护", "玩家中途上号", "无AD/AP符文", "补分需要加价","游戏维护"
	};

	/** "查看历史" opens the history of the order. */
	static class ViewHistoryClickListener implements View.OnClickListener {
		private final SellerOrderExceptionSelectFrag fgt;

		ViewHistoryClickListener(SellerOrderExceptionSelectFrag fgt) {
			this.fgt = fgt;
		}

		@Override
		public void onClick(View v) {
			fgt.openHistory();
		}
	}

	/** A wrong password is reported at once; every other kind opens the handler with its picture. */
	static class ExceptionGridItemClickListener implements AdapterView.OnItemClickListener {
		private final SellerOrderExceptionSelectFrag fgt;
		private final ImageGridAdapter adapter;

		ExceptionGridItemClickListener(SellerOrderExceptionSelectFrag fgt, ImageGridAdapter adapter) {
			this.fgt = fgt;
			this.adapter = adapter;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			ImageGridAdapter.ImageGridItem item = adapter.getGridItem(position);
			if (item == null) {
				return;
			}
			// position indexes iconResIds directly, which matches the adapter because its items
			// were built from that array in order.
			if (fgt.iconResIds[position] == TYPE_ACCOUNT_ERROR) {
				fgt.reportPasswordError();
			} else {
				fgt.openHandler(fgt.iconResIds[position], item.title);
			}
		}
	}

	static class PasswordErrorResultListener implements HttpClient.ResultCallback {
		private final SellerOrderExceptionSelectFrag fgt;

		PasswordErrorResultListener(SellerOrderExceptionSelectFrag fgt) {
			this.fgt = fgt;
		}

		@Override
		public void onResult(int resultCode, String message) {
			// The dialog is hidden on every result and the seller stays on this screen, with
			// success meaning the player has been notified.
			fgt.showLoading(false, false);
			if (resultCode == 1) {
				ToastUtil.show(fgt.getActivity(), "玩家密码错误已通知玩家，请耐心等待玩家处理");
			} else {
				ToastUtil.show(fgt.getActivity(), message);
			}
		}
	}
}
