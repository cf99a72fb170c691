package com.telralor.game.ui.user.seller.sellgoods;

import android.view.View;
import android.widget.TextView;

import com.telralor.game.GameApp;
import com.telralor.game.account2.RoleInfo;
import com.telralor.game.chongnengbase.JsonFields;
import com.telralor.game.chongnengbase.ext_basic.NamePairsList;
import com.telralor.game.dd.R;
import com.telralor.game.master.game.category.GameCategory;
import com.telralor.game.net.ApiRequest;
import com.telralor.game.roots.FragmentRoot;

import org.json.JSONObject;

/**
 * The base of the sell forms: the category sold in, the product being edited (null when a new one
 * is published), the game and role rows, the entrust offer of the server, and the publish steps
 * (collect the price, check the input, publish).
 */
public abstract class SellProductBaseFragment extends FragmentRoot {

	/** The quantity, price and unit count a form collects before its checks. */
	public static class PriceInfo {
		public String quantity = "";
		public String price = "";
		public String unitCount = "";
	}

	/** The entrust (委托交易) offer of the server for this game and sell type. */
	public static class EntrustInfo {
		public String note = "";
	}

	/** A published product as the seller's product list (/product/my_products) gives it. */
	public static class EditProduct {
		public String productId, title, price, unitName, measureQty, camp, region, server;
		public String acceptStart, acceptEnd, buyLimitValue, taocanId, taocanName, content, require;
		public int needTime, buyLimitType, primaryFlag, secondaryFlag;
		public boolean buyLimitEnabled;
		public float remainAmount, sellAmount;

		/**
		 * The JSON names differ from the field names: time_unit fills unitName, measure fills
		 * measureQty, safe_insurance fills primaryFlag and deposit_complete fills secondaryFlag.
		 */
		public static EditProduct parse(JSONObject json) {
			EditProduct product = new EditProduct();
			product.productId = JsonFields.getString(json, "product_id");
			product.title = JsonFields.getString(json, "title");
			product.price = JsonFields.getString(json, "price");
			product.unitName = JsonFields.getString(json, "time_unit");
			product.measureQty = JsonFields.getString(json, "measure");
			product.camp = JsonFields.getString(json, "camp");
			product.region = JsonFields.getString(json, "region");
			product.server = JsonFields.getString(json, "server");
			product.acceptStart = JsonFields.getString(json, "accept_start");
			product.acceptEnd = JsonFields.getString(json, "accept_end");
			product.buyLimitValue = JsonFields.getString(json, "buy_limit");
			product.buyLimitType = JsonFields.getInt(json, "buy_limit_type");
			// Only exactly 1 counts as enabled. 0, 2 or any other value reads as off.
			product.buyLimitEnabled = JsonFields.getInt(json, "buy_limit_enabled") == 1;
			product.taocanId = JsonFields.getString(json, "taocan_id");
			product.taocanName = JsonFields.getString(json, "taocan_name");
			product.content = JsonFields.getString(json, "content");
			product.require = JsonFields.getString(json, "require");
			product.needTime = JsonFields.getInt(json, "need_time");
			product.primaryFlag = JsonFields.getInt(json, "safe_insurance");
			product.secondaryFlag = JsonFields.getInt(json, "deposit_complete");
			product.remainAmount = JsonFields.getFloat(json, "remain_amount");
			product.sellAmount = JsonFields.getFloat(json, "sell_amount");
			return product;
		}
	}

	protected View contentView;
	protected GameCategory category;
	protected EditProduct editProduct;
	protected PriceInfo priceInfo;
	protected EntrustInfo entrustInfo;
	/**
	 * Stays empty until setSellType runs. requestEntrustInfo sends it as it stands, so a form sets
	 * it before asking.
	 */
	private String sellType = "";

	protected void setSellType(String sellType) {
		this.sellType = sellType;
	}

	/** The game and category sold in. */
	protected void initCommonViews() {
		((TextView) contentView.findViewById(R.id.sell_game_info)).setText(
				GameApp.getGameManager(getActivity()).getGameName(category.gameId) + " / " + category.name);
	}

	protected void initRegionViews() {
		((TextView) contentView.findViewById(R.id.role_game_region)).setHint("选择大区");
		((TextView) contentView.findViewById(R.id.role_game_server)).setHint("选择服务器");
	}

	/** Starts with the camp, region and server of the user's default role in the game, if known. */
	protected void initRoleViews() {
		// A null role leaves the camp, region and server rows as the layout has them.
		RoleInfo.RoleDetail role = GameApp.getUserManager(getActivity()).findDefaultRole(category.gameId, null);
		if (role != null) {
			((TextView) contentView.findViewById(R.id.role_game_zhenying)).setText(role.faction);
			((TextView) contentView.findViewById(R.id.role_game_region)).setText(role.region);
			((TextView) contentView.findViewById(R.id.role_game_server)).setText(role.server);
		}
	}

	protected void initEntrustViews() {
		((TextView) contentView.findViewById(R.id.entrust_note)).setText("正在查询委托交易…");
	}

	/** Asks the server for its entrust offer, then onEntrustInfoLoaded. */
	protected void requestEntrustInfo(boolean force) {
		ApiRequest request = new ApiRequest(ApiRequest.baseUrl + "/product/entrust_info", 0);
		request.addParam("game", category.gameId);
		request.addParam("category", category.categoryId);
		request.addParam("sell_type", sellType);
		request.send(new ApiRequest.ApiCallback() {
			@Override
			public boolean isActive() {
				// Reports this fragment's own isActive to the request.
				return SellProductBaseFragment.this.isActive();
			}

			@Override
			public void onResult(Object tag, String url, JSONObject json, boolean ok) {
				// A failed request and a success without an "entrust" object are treated alike:
				// there is no offer.
				JSONObject offer = ok ? json.optJSONObject("entrust") : null;
				// Cleared first, so an earlier offer does not outlive a later answer that has
				// none.
				entrustInfo = null;
				if (offer != null) {
					entrustInfo = new EntrustInfo();
					entrustInfo.note = JsonFields.getString(offer, "note");
				}
				((TextView) contentView.findViewById(R.id.entrust_note)).setText(
						entrustInfo != null ? entrustInfo.note : "本游戏暂不支持委托交易");
				// Runs on every answer, failed or not, so a subclass finds entrustInfo either set
				// or null.
				onEntrustInfoLoaded();
			}
		});
	}

	protected void onPublishClick() {
		// checkInput reads priceInfo, so the price must be collected first. Publishing runs only
		// when the check passes.
		collectPriceInfo();
		if (checkInput()) {
			publishProduct();
		}
	}

	protected abstract void collectPriceInfo();

	/** Params a form adds to its product; null for none. */
	protected abstract NamePairsList getExtraParams();

	protected abstract boolean checkInput();

	protected abstract boolean publishProduct();

	protected abstract void onEntrustInfoLoaded();
}
