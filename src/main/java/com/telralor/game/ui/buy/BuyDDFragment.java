/*
 * Runs the buy form of a DD service. It shows the goods title and the user's phone, lets the buyer
 * pick a worker level when the goods detail gave none, and keeps the shown total in step with that
 * choice. Submitting checks the phone, then the order hooks give the create-order URL and a
 * jsondata payload. A made order opens payment for the amount in the server's answer. The level
 * fields are written only by selectLevel and read by showPrice and buildOrderParams.
 */
package com.telralor.game.ui.buy;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telralor.game.GameApp;
import com.telralor.game.account2.RoleInfo;
import com.telralor.game.buyer.OrderInfo;
import com.telralor.game.buyer.PayConfig;
import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.chongnengbase.ext_basic.NamePairsList;
import com.telralor.game.data.security.CryptoUtil;
import com.telralor.game.dd.R;
import com.telralor.game.master.order.OrderParams;
import com.telralor.game.net.ApiRequest;
import com.telralor.game.ui.user.player.PlayerInfoHelper;
import com.telralor.game.util.BrowserOpener;
import com.telralor.game.util.CheckUtil;
import com.telralor.game.util.FragmentNavigator;
import com.telralor.game.utils.IntParser;

/**
 * The buy form of a DD service: the buyer's role, contact and, when none was picked on the goods
 * detail, a worker level; then the order (/order/create_dd_order) and its payment.
 */
public class BuyDDFragment extends BuyGoodsBaseFragment implements WorkerDDLevelFragment.LevelListener {
	/**
	 * These hold the level choice; they stay empty and zero when no level is picked, and those
	 * zeros are sent with the order.
	 */
	private String levelTitle = "";
	private int level;
	private float levelAmount;
	private int ddsafe;
	private int ddcomplete;

	@Override
	protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		contentView = inflater.inflate(R.layout.buy_dd_fragment, container, false);
		initTitleBar();
		((TextView) contentView.findViewById(R.id.goods_title)).setText(buyInfo.goodsName);
		((TextView) contentView.findViewById(R.id.buy_user_phone)).setText(GameApp.getUserManager(null).getUserInfo().getPhone());
		TextView levelView = (TextView) contentView.findViewById(R.id.dd_level);
		// A negative levelIndex means no level came from the goods detail, so the row opens the
		// level picker; otherwise the row is hidden.
		if (buyInfo.levelIndex < 0) {
			levelView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					WorkerDDLevelFragment f = new WorkerDDLevelFragment();
					f.setGoods(buyInfo.goods);
					f.setPrice(buyInfo.basePrice);
					// The picker reports back through selectLevel, which stores the choice and
					// redraws the price.
					f.setLevelListener(BuyDDFragment.this);
					FragmentNavigator.open(BuyDDFragment.this, f, 0, false);
				}
			});
		} else {
			levelView.setVisibility(View.GONE);
		}
		contentView.findViewById(R.id.btn_buydd_submit_order).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String phone = ((TextView) contentView.findViewById(R.id.buy_user_phone)).getText().toString();
				// An empty phone is allowed; only a non-empty one must pass the format check.
				if (!phone.isEmpty() && !CheckUtil.isValidPhone(phone)) {
					ToastUtil.show(getActivity(), "请输入正确的手机号!");
					return;
				}
				startBuy();
			}
		});
		showPrice();
		loadData();
		return contentView;
	}

	@Override
	public void onRefresh(int id) {
		initTitleBar();
	}

	/**
	 * For example, a pay price of 50 and a level costing 5 give 55.
	 */
	private float getPayAmount() {
		return buyInfo.payPrice + levelAmount;
	}

	/**
	 * With no level title the row reads the default label; otherwise it shows the title and its
	 * added amount in yuan.
	 */
	private void showPrice() {
		((TextView) contentView.findViewById(R.id.dd_level)).setText("打手等级: "
				+ (levelTitle.isEmpty() ? "默认" : levelTitle + " (+" + IntParser.format(levelAmount) + "元)"));
		((TextView) contentView.findViewById(R.id.pay_prices_tv)).setText(IntParser.format(getPayAmount()));
	}

	@Override
	public void selectLevel(String title, int level, float amount, int ddsafe, int ddcomplete, Object extra) {
		this.levelTitle = title;
		this.level = level;
		this.levelAmount = amount;
		this.ddsafe = ddsafe;
		this.ddcomplete = ddcomplete;
		showPrice();
	}

	@Override
	protected void onAccountLoaded(RoleInfo.RoleDetail role) {
		// A null role gives null order info to the binder; the loading overlay is hidden either
		// way.
		PlayerInfoHelper.bind(this, contentView, category, role == null ? null : OrderInfo.create(role));
		showLoading(false, true);
	}

	@Override
	protected String getOrderUrl() {
		return ApiRequest.baseUrl + "/order/create_dd_order";
	}

	@Override
	protected NamePairsList buildOrderParams() {
		String phone = ((TextView) contentView.findViewById(R.id.buy_user_phone)).getText().toString();
		String qq = ((TextView) contentView.findViewById(R.id.buy_user_qq)).getText().toString();
		OrderParams params = new OrderParams();
		params.setGoods(buyInfo.goods, GameApp.getUserManager(null).findDefaultRole(buyInfo.goods.gameId, null));
		// buy_price is the base price, while amount includes the level. buyqty reads the first
		// price item, so priceItems must hold at least one. The phone and QQ are encoded before
		// they go in.
		params.put("buy_price", IntParser.format(buyInfo.basePrice)).put("amount", IntParser.format(getPayAmount()))
				.put("worker_level", level).put("worker_ddsafe", ddsafe).put("worker_ddcomplete", ddcomplete)
				.put("buyqty", buyInfo.priceItems[0].count)
				.put("phone", CryptoUtil.encode(phone)).put("qq", CryptoUtil.encode(qq))
				.put("message", ((TextView) contentView.findViewById(R.id.buy_user_msg_to_seller)).getText().toString());
		NamePairsList pairs = new NamePairsList();
		// The whole order travels as one JSON field, tagged with the layout version.
		pairs.add("jsondata", params.toJson());
		pairs.add("jsonver", ApiRequest.API_VERSION);
		return pairs;
	}

	@Override
	protected void onOrderMade(boolean ok, String orderNo, float payAmount, String msg) {
		PayConfig pay = new PayConfig();
		pay.saleType = buyInfo.goods.saleType;
		pay.orderNo = orderNo;
		// The paid amount comes from the server's answer, not from getPayAmount.
		pay.amount = payAmount;
		pay.description = buyInfo.goodsName;
		pay.sellerId = buyInfo.goods.sellerId;
		pay.category = buyInfo.goods.category;
		BrowserOpener.startPay(getActivity(), null, pay, true);
	}

	@Override
	protected void onOrderError(boolean ok, String msg, int code) {
		// An empty server message shows a generic unknown-error text.
		ToastUtil.show(getActivity(), msg.isEmpty() ? "未知错误" : msg);
	}
}
