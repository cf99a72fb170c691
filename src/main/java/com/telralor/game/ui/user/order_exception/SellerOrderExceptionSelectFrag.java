package com.telralor.game.ui.user.order_exception;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.telralor.game.dd.R;
import com.telralor.game.net.AdjustPriceRequest;
import com.telralor.game.net.AppConfig;
import com.telralor.game.net.Callbacks;
import com.telralor.game.roots.FragmentRoot;
import com.telralor.game.ui.adapter.ImageGridAdapter;
import com.telralor.game.ui.main.LayoutBuilder;
import com.telralor.game.ui.main.TitleBar;
import com.telralor.game.ui.user.player.OrderInfo;
import com.telralor.game.util.FragmentNavigator;

import java.util.ArrayList;

/**
 * Entry grid of exception kinds; each TYPE_ value is the drawable of its grid icon, so icon and
 * type match by resource id.
 */
public class SellerOrderExceptionSelectFrag extends FragmentRoot {
	public static final int TYPE_ACCOUNT_ERROR = R.drawable.order_exp_account;

	public static final int TYPE_LOCK = R.drawable.order_exp_lock;

	public static final int TYPE_PLAYED = R.drawable.order_exp_played;

	public static final int TYPE_LACK = R.drawable.order_exp_lack;

	public static final int TYPE_ADD_PRICE = R.drawable.order_exp_addprice;

	public static final int TYPE_MAINTAIN = R.drawable.order_exp_maintain;
	
	public void setOrder(OrderInfo order) {
		this.order = order;
	}

	public void setListener(Callbacks.OnActionListener listener) {
		this.listener = listener;
	}

	@Override
	protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		this.contentView = LayoutBuilder.inflateLayout(inflater);
		this.initTitleBar();
		this.initPlaceholder();
		this.initGrid();
		return this.contentView;
	}

	private void initTitleBar() {
		TitleBar titleBar = new TitleBar(this.getActivity());
		titleBar.showBackButton();
		titleBar.setRightButtonVisible(false);
		titleBar.setTitle("代练问题处理");
	}

	@Override
	public void onCurrentFragmentChanged(int currentFragmentIndex) {
		this.initTitleBar();
	}

	private void initPlaceholder() {
	}

	private void initGrid() {
		LayoutBuilder.setSectionCount(this.contentView, 1);

		LayoutBuilder.getSectionTitleView(this.contentView, 0).setText("选择问题");
		TextView rightTV = LayoutBuilder.getSectionRightView(this.contentView, 0);
		rightTV.setText(Html.fromHtml("<u>查看历史</u>"));
		rightTV.setTextColor(getResources().getColor(R.color.lightblue));

		rightTV.setOnClickListener(new ViewHistoryClickListener(this));
		ArrayList<ImageGridAdapter.ImageGridItem> data = new ArrayList<ImageGridAdapter.ImageGridItem>();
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
		// The click listener receives the adapter to find which item was tapped.
		gridView.setOnItemClickListener(new ExceptionGridItemClickListener(this, adapter));
	}

	/**
	 * The history is opened without setBuyer, so it shows the seller view.
	 */
	final void openHistory() {
		OrderExceptionHistory fgt = new OrderExceptionHistory();
		fgt.setOrder(this.order);
		FragmentNavigator.open(this, fgt, 0, false);
	}
	
	private void openHandler(int type, String exception) {
		SellerOrderExceptionHandler fgt = new SellerOrderExceptionHandler();
		fgt.setOrder(this.order);
		fgt.setExceptionInfo(type, exception);
		FragmentNavigator.open(this, fgt, 0, false);
	}

	void reportPasswordError() {
		this.showLoading(true, false);
		String strUrl = AppConfig.ServerConfig.baseUrl + "/mall/index.php/Order_exception/add_password_error";
		AdjustPriceRequest rq = new AdjustPriceRequest(strUrl, true, 1);
		rq.addParam("orderno", this.order.orderNo);
		rq.setResultListener(new PasswordErrorResultListener(this));
		rq.execute();
	}
	
	
	//////////////////////////////////////////////////////////
	
	OrderInfo order;
	Callbacks.OnActionListener listener = null;

	View contentView;

	
	/**
	 * iconResIds and titles are indexed together by the loop above; they must keep the same length
	 * and order.
	 */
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
}
