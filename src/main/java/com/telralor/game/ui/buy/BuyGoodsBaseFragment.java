package com.telralor.game.ui.buy;

import com.telralor.game.data.GameDataManager;
import com.telralor.game.home.data.GameTypeConfig;
import com.telralor.game.data.goods.DiscountList;
import com.telralor.game.data.goods.GoodsBase;
import com.telralor.game.promotion.PromotionStore;
import com.telralor.game.chongnengbase.ext_basic.NamePairsList;
import com.telralor.game.util.MoneyUtil;
import com.telralor.game.net.ApiRequest;
import com.telralor.game.framework.FragmentRoot;

import org.json.JSONObject;

/**
 * 购买下单流程，包含交易信息拉取、优惠券加载
 */
public abstract class BuyGoodsBaseFragment extends FragmentRoot {
    float price;
    protected GoodsBase goodsInfo;
    protected NamePairsList extraParams;
    protected DiscountList discountList;

    protected GameTypeConfig tradeKeyPair;

    protected CouponLoader buyHelper;

    /**
     * Call before loadData: the game/type config resolved here is what fetchBuyInfo and
     * addTradeParams read, and goods must not be null.
     */
    public void setOrderData(GoodsBase goods, float price, NamePairsList extraParams) {
        goodsInfo = goods;
        this.extraParams = extraParams;
        this.price = price;
        tradeKeyPair = GameDataManager.games().findTypeConfig(goodsInfo.gameKey, goodsInfo.typeKey);
    }

    public void setDiscountList(DiscountList discountList) {
        this.discountList = discountList;
    }

    /**
     * 加载数据，包括交易信息 和 订单优惠信息
     */
    protected void loadData() {
        // The helper must exist before the fetch starts, because the fetch response calls
        // refreshBuyHelper, which uses buyHelper.
        initBuyHelper();
        fetchBuyInfo();
    }

    /**
     * 获取交易信息
     */
    private void fetchBuyInfo() {
        String url = GameDataManager.games().getGame(tradeKeyPair.gameKey).getBuyInfoUrl(tradeKeyPair.typeKey);

        ApiRequest task = new ApiRequest(url, 0);
        task.query(new ApiRequest.ApiCallback(false) {
            @Override
            public void onResponse(Object tag, String message, JSONObject response, boolean bParseOk) {

                ExternalInfoList externalInfoList = null;
                if (bParseOk) {
                    externalInfoList = ExternalInfoList.parse(response);
                }
                // This runs on a failed parse too, with null, so subclasses must handle a missing
                // info list. Coupons are requested whichever way it went.
                onExternalInfoLoaded(externalInfoList);

                refreshBuyHelper();
            }

            @Override
            public boolean isActive() {
                return BuyGoodsBaseFragment.this.isActive();
            }
        });
    }

    public void initBuyHelper() {
        buyHelper = new CouponLoader(this);
        buyHelper.setCallback(new CouponLoader.CouponCallback() {
            @Override
            public boolean isActive() {
                return BuyGoodsBaseFragment.this.isActive();
            }

            @Override
            public void onResult(boolean isOK, String msg) {
                BuyGoodsBaseFragment.this.onBuyHelperResult(isOK, msg);
            }
        });
    }

    private void refreshBuyHelper() {
        // Price and goods are pushed in again on every refresh, so each coupon request reflects
        // the current order.
        buyHelper.setBuyPrice(price);
        buyHelper.setOrder(goodsInfo);
        buyHelper.requestCoupons();
    }


    protected void fillExtraParams(NamePairsList baseParams) {
        // 子类可填充各自订单的额外信息
    }

    /**
     * 填充打折相关信息
     */
    protected void addDiscountParams(NamePairsList baseParams) {
        DiscountList.Discount curDiscount = getCurrentDiscount();
        if (curDiscount != null) {
            baseParams.add("disc_amount", curDiscount.amount + "");
            baseParams.add("buy_discount", curDiscount.discount + "");
        }
    }

    /**
     * 填充团购相关信息
     */
    protected void addTradeParams(NamePairsList baseParams) {
        // 填充交易相关
        PromotionStore.PromotionInfo promoData = GameDataManager.promotions().find(tradeKeyPair.gameKey, tradeKeyPair.typeKey);
        if (promoData != null) {
            baseParams.add("tg_id", promoData.id);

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
    protected abstract void onExternalInfoLoaded(ExternalInfoList info);

    /**
     * 优惠券加载结果回调
     */
    protected abstract void onBuyHelperResult(boolean isOK, String msg);

    /**
     * 根据当前订单的金额，获取可享受的折扣信息
     */
    protected DiscountList.Discount getCurrentDiscount() {
        // With no list set, no discount applies.
        if (discountList == null) {
            return null;
        }

        int discountCount = discountList.size();

        // Discount amounts are whole currency units and the price is compared in cents. For
        // example, priceText "35.00" gives 3500, which meets an amount of 30 (3000).
        long cents = MoneyUtil.toCents(goodsInfo.priceText);
        // The scan runs from the end and returns the first threshold met. This picks the highest
        // tier only if the list is ordered by ascending amount.
        for (int i = discountCount - 1; i >= 0; i--) {
            DiscountList.Discount discount = discountList.get(i);
            if (cents >= discount.amount * 100) {
                return discount;
            }
        }

        return null;
    }
}
