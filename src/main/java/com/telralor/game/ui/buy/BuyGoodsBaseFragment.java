package com.telralor.game.ui.buy;

import android.os.Bundle;
import android.view.View;

import com.telralor.game.GameApp;
import com.telralor.game.account2.RoleInfo;
import com.telralor.game.chongnengbase.JsonFields;
import com.telralor.game.home.data.GameTypeConfig;
import com.telralor.game.master.RequestCallback;
import com.telralor.game.master.buy.BuyData;
import com.telralor.game.master.game.category.GameCategory;
import com.telralor.game.master.goods.DiscountData;
import com.telralor.game.data.goods.GoodsBase;
import com.telralor.game.promotion.PromotionStore;
import com.telralor.game.chongnengbase.ext_basic.NamePairsList;
import com.telralor.game.ui.main.ActionBarHelper;
import com.telralor.game.util.FragmentNavigator;
import com.telralor.game.utils.IntParser;
import com.telralor.game.net.ApiRequest;
import com.telralor.game.roots.FragmentRoot;

import org.json.JSONObject;

/**
 * 购买下单流程，包含交易信息拉取、优惠券加载
 * It also loads the buyer's role, picks coupons and sends the order; subclasses give the order's
 * address and fields and hear the results through the hooks at the end.
 */
public abstract class BuyGoodsBaseFragment extends FragmentRoot implements CouponSelectionListener {
    float price;
    protected GoodsBase goodsInfo;
    protected NamePairsList extraParams;
    protected DiscountData discountList;

    protected View contentView;
    /** What the goods detail handed over: the goods and the prices picked there. */
    protected BuyData.BuyDesc buyInfo;
    protected GameCategory category;
    protected String[] selectedCouponIds;

    protected GameTypeConfig typeConfig;

    protected CouponLoader couponLoader;

    /**
     * Call before loadData: the game/type config resolved here is what fetchBuyInfo and
     * addTradeParams read, and goods must not be null.
     */
    public void setOrderData(GoodsBase goods, float price, NamePairsList extraParams) {
        goodsInfo = goods;
        this.extraParams = extraParams;
        this.price = price;
        typeConfig = GameApp.getGameManager(null).getTypeConfig(goodsInfo.gameId, goodsInfo.category);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        buyInfo = GameApp.getBuyMgr(getActivity()).getBuyDesc();
        setOrderData(buyInfo.goods, buyInfo.payPrice, null);
        category = GameApp.getGameManager(null).findCategory(buyInfo.goods.gameId, buyInfo.goods.category);
    }

    protected void initTitleBar() {
        ActionBarHelper bar = new ActionBarHelper(getActivity());
        bar.init();
        bar.setTitle("确认订单");
    }

    public void setDiscountList(DiscountData discountList) {
        this.discountList = discountList;
    }

    /**
     * 加载数据，包括交易信息 和 订单优惠信息
     */
    protected void loadData() {
        // The helper must exist before the fetch starts, because the fetch response calls
        // refreshCouponLoader, which uses couponLoader.
        initCouponLoader();
        fetchBuyInfo();
        loadRole();
    }

    /** Loads the user's roles; the default role of the goods' game goes to onAccountLoaded. */
    private void loadRole() {
        showLoading(true, false);
        GameApp.getUserManager(null).loadRoles(new RequestCallback() {
            @Override
            public boolean isActive() {
                return BuyGoodsBaseFragment.this.isActive();
            }

            @Override
            public void onResult(Object tag, String body, boolean ok) {
                onAccountLoaded(GameApp.getUserManager(null).findDefaultRole(goodsInfo.gameId, null));
            }
        });
    }

    /**
     * 获取交易信息
     */
    private void fetchBuyInfo() {
        String url = GameApp.getGameManager(null).getGameInfo(typeConfig.gameKey).getBuyInfoUrl(typeConfig.typeKey);

        ApiRequest task = new ApiRequest(url, 0);
        task.send(new ApiRequest.ApiCallback(false) {
            @Override
            public void onResult(Object tag, String message, JSONObject response, boolean bParseOk) {

                ExternalInfoList externalInfoList = null;
                if (bParseOk) {
                    externalInfoList = ExternalInfoList.parse(response);
                }
                // This runs on a failed parse too, with null, so subclasses must handle a missing
                // info list. Coupons are requested whichever way it went.
                onExternalInfoLoaded(externalInfoList);

                refreshCouponLoader();
            }

            @Override
            public boolean isActive() {
                return BuyGoodsBaseFragment.this.isActive();
            }
        });
    }

    public void initCouponLoader() {
        couponLoader = new CouponLoader(this);
        couponLoader.setCallback(new CouponLoader.CouponCallback() {
            @Override
            public boolean isActive() {
                return BuyGoodsBaseFragment.this.isActive();
            }

            @Override
            public void onResult(boolean isOK, String msg) {
                BuyGoodsBaseFragment.this.onCouponLoaderResult(isOK, msg);
            }
        });
    }

    private void refreshCouponLoader() {
        // Price and goods are pushed in again on every refresh, so each coupon request reflects
        // the current order.
        couponLoader.setBuyPrice(price);
        couponLoader.setOrder(goodsInfo);
        couponLoader.requestCoupons();
    }


    protected void fillExtraParams(NamePairsList baseParams) {
        // 子类可填充各自订单的额外信息
    }

    /**
     * 填充打折相关信息
     */
    protected void addDiscountParams(NamePairsList baseParams) {
        DiscountData.Rule curDiscount = getCurrentDiscount();
        if (curDiscount != null) {
            baseParams.add("disc_amount", curDiscount.threshold + "");
            baseParams.add("buy_discount", curDiscount.amount + "");
        }
    }

    /**
     * 填充团购相关信息
     */
    protected void addTradeParams(NamePairsList baseParams) {
        // 填充交易相关
        PromotionStore.PromotionInfo promoData = GameApp.getPromotionStore().load(typeConfig.gameKey, typeConfig.typeKey);
        if (promoData != null) {
            baseParams.add("tg_id", promoData.promoterId);

            // The trade key and code are sent only with a non-empty key. Otherwise only tg_id is
            // added.
            if (promoData.tradeKey.length() > 0) {
                baseParams.add("tg_trade_key", promoData.tradeKey);
                baseParams.add("tg_trade_code", promoData.tradeCode);
            }
        }
    }


    /**
     * 交易信息加载完成时调用，加载失败时为 null
     */
    protected void onExternalInfoLoaded(ExternalInfoList info) {
    }

    /**
     * 优惠券加载结果回调
     */
    protected void onCouponLoaderResult(boolean isOK, String msg) {
        updateCouponInfo(isOK, msg);
    }

    /**
     * 根据当前订单的金额，获取可享受的折扣信息
     */
    protected DiscountData.Rule getCurrentDiscount() {
        // With no list set, no discount applies.
        if (discountList == null) {
            return null;
        }

        int discountCount = discountList.size();

        // Discount thresholds are whole currency units and the price is compared in cents. For
        // example, priceText "35.00" gives 3500, which meets a threshold of 30 (3000).
        long cents = IntParser.parseCents(goodsInfo.priceText);
        // The scan runs from the end and returns the first threshold met. This picks the highest
        // tier only if the list is ordered by ascending threshold.
        for (int i = discountCount - 1; i >= 0; i--) {
            DiscountData.Rule discount = discountList.get(i);
            if (cents >= discount.threshold * 100) {
                return discount;
            }
        }

        return null;
    }

    /** Sends the order (getOrderUrl, buildOrderParams); the answer goes to the hooks below. */
    protected void startBuy() {
        final ApiRequest request = new ApiRequest(getOrderUrl(), 1);
        showLoading(true, false);
        request.post(buildOrderParams(), new ApiRequest.ApiCallback() {
            @Override
            public boolean isActive() {
                return BuyGoodsBaseFragment.this.isActive();
            }

            @Override
            public void onResult(Object tag, String url, JSONObject json, boolean ok) {
                hideLoading();
                String msg = ApiRequest.getErrorMessage(json, url, "");
                if (ok) {
                    onOrderMade(true, JsonFields.getString(json, "orderno"), JsonFields.getFloat(json, "pay_amount"), msg);
                } else {
                    onOrderError(false, msg, JsonFields.getInt(json, "result", 0));
                }
                onOrderCreated(request);
            }
        });
    }

    /** Opens the coupon picker over this screen; no more than the price may be taken off. */
    protected void openCouponSelector() {
        UseCouponFragment f = new UseCouponFragment();
        f.setCouponData(price, couponLoader);
        f.setSelectedCoupons(selectedCouponIds);
        f.setSelectionListener(new CouponSelectionListener() {
            @Override
            public void onCouponsApplied(String[] ids, float discount) {
                selectedCouponIds = ids;
                BuyGoodsBaseFragment.this.onCouponsApplied(ids, discount);
            }
        });
        FragmentNavigator.open(this, f, 0, false);
    }

    /** Brings the screen up to date once the role is known. */
    protected void refreshState() {
        updateCouponInfo(couponLoader != null, "");
    }

    protected String getOrderUrl() {
        return null;
    }

    protected NamePairsList buildOrderParams() {
        return new NamePairsList();
    }

    /** The order was made: its number and what is to be paid. */
    protected void onOrderMade(boolean ok, String orderNo, float payAmount, String msg) {
    }

    /** The order was refused with that result code. */
    protected void onOrderError(boolean ok, String msg, int code) {
    }

    protected void onAccountLoaded(RoleInfo.RoleDetail role) {
    }

    @Override
    public void onCouponsApplied(String[] ids, float discount) {
    }

    protected void updateCouponInfo(boolean changed, String name) {
    }

    protected void onOrderCreated(ApiRequest request) {
    }
}
