/*
 * Builds the purchase form for normal and CD-key goods. onCreateContentView fills the quantity,
 * region, price, role and phone fields from buyInfo, wires the buttons, then calls the base
 * loadData. Pressing buy runs validatePhone before startBuy. getOrderUrl and buildOrderParams
 * supply the order endpoint and request body, and results return through onOrderMade or
 * onOrderError. A made order goes to BrowserOpener.startPay in submitOrder. Coupons arrive in
 * onCouponsApplied, which lowers payAmount; that field feeds both the order params and the pay
 * request.
 */
package com.telralor.game.ui.buy;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telralor.game.GameApp;
import com.telralor.game.account2.RoleInfo;
import com.telralor.game.buyer.OrderInfo;
import com.telralor.game.buyer.PayConfig;
import com.telralor.game.chongnengbase.JsonFields;
import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.chongnengbase.ext_basic.NamePairsList;
import com.telralor.game.data.security.CryptoUtil;
import com.telralor.game.dd.R;
import com.telralor.game.master.buy.BuyData;
import com.telralor.game.master.game.category.GameCategory.SaleType;
import com.telralor.game.master.order.OrderParams;
import com.telralor.game.master.region.RegionUtil;
import com.telralor.game.net.ApiRequest;
import com.telralor.game.ui.user.player.PlayerInfoHelper;
import com.telralor.game.util.BrowserOpener;
import com.telralor.game.util.CheckUtil;
import com.telralor.game.utils.IntParser;
import com.telralor.game.utils.ViewUtil;

public class Buy_WP_CDKey_Fragment extends BuyGoodsBaseFragment {
    /**
     * This is the payment description. It defaults to the goods name and becomes the quantity text
     * for categories that show quantity as the title.
     */
    String orderTitle = "";
    /**
     * This is the amount charged. It starts at buyInfo.payPrice and is reduced by any coupon
     * discount, and it is sent both as the amount param and as the pay request amount.
     */
    float payAmount = 0;

    TextView payPriceText;
    Button buyButton;


    @Override
    public View onCreateContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.golden_buy_fragment, container, false);

        initTitleBar();

        // bindGoodsInfo must run before bindListeners, because it assigns buyButton, which
        // bindListeners attaches a click listener to.
        this.bindGoodsInfo();
        this.bindListeners();

        super.loadData();
        return contentView;
    }

    @Override
    public String getOrderUrl() {
        // Normal sales post to the jb order path; only CDKey sales switch to the cdkey path.
        String url = ApiRequest.baseUrl + "/order/create_jb_order";
        if (buyInfo.goods.saleType == SaleType.SaleType_CDKey) {
            url = ApiRequest.baseUrl + "/order/create_cdkey_order";
        }

        return url;
    }

    private void bindGoodsInfo() {
        TextView tv = (TextView) contentView.findViewById(R.id.goods_title);
        tv.setText(buyInfo.goodsName);

        tv = (TextView) contentView.findViewById(R.id.buy_qty_tv);
        // Only the first price item is read, so the shown quantity and the quantity params reflect
        // priceItems[0] alone.
        BuyData.PriceItem entry = buyInfo.priceItems[0];
        String strQty;
        // A positive totalQty is shown as is. Otherwise the quantity is count times qtyRatio
        // divided by 100; for example, count 5 with ratio 200 gives 10. The unit name is then
        // appended.
        if (entry.totalQty > 0) {
            strQty = IntParser.format(entry.totalQty, false);
        } else {
            float qty = entry.count * IntParser.toInt(buyInfo.goods.qtyRatio) / 100f;
            strQty = IntParser.format(qty, false);
        }
        strQty += buyInfo.goods.unitName;
        tv.setText(strQty);

        orderTitle = buyInfo.goodsName;
        if (category.showQtyAsTitle()) {
            orderTitle = strQty;
        }


        TextView tvServerRegionGame = (TextView) contentView.findViewById(R.id.seller_server_region_game);
        tvServerRegionGame.setText(RegionUtil.getRegionText(buyInfo.goods.gameId, buyInfo.goods.regionId, buyInfo.goods.serverId));

        tv = (TextView) contentView.findViewById(R.id.buggoods_buy_price_tv);
        tv.setText(IntParser.format(buyInfo.payPrice, true));

        OrderInfo orderInfo = null;
        // A role is optional. Without a default role for this game, the player info is bound with
        // a null order info.
        RoleInfo.RoleDetail defaultRole = GameApp.getUserManager(null).findDefaultRole(buyInfo.goods.gameId, null);
        if (defaultRole != null) {
            orderInfo = OrderInfo.create(defaultRole);
        }
        PlayerInfoHelper.bind(this, contentView, category, orderInfo);

        payPriceText = (TextView) contentView.findViewById(R.id.pay_prices_tv);
        // payPriceText must be found before setPayAmount, which writes into it.
        setPayAmount(buyInfo.payPrice);

        buyButton = (Button) contentView.findViewById(R.id.pay_btn);


        // Prefills the phone field with the account phone. validatePhone later checks whatever the
        // user leaves there.
        String phone = GameApp.getUserManager(getActivity()).getUserInfo().getPhone();
        tv = (EditText) contentView.findViewById(R.id.buy_user_phone);
        tv.setText(phone);
    }

    private void setPayAmount(float amount) {
        payAmount = amount;
        payPriceText.setText(IntParser.format(payAmount, false));
    }

    private void bindListeners() {
        LinearLayout ll = (LinearLayout) contentView.findViewById(R.id.buggoods_info_linearlayout);
        // Touching the info area hides the keyboard. Returning false leaves the touch unconsumed.
        ll.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ViewUtil.hideKeyboard(v, false);
                return false;
            }
        });

        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Buy_WP_CDKey_Fragment.this.validatePhone()) {
                    Buy_WP_CDKey_Fragment.this.startBuy();
                }
            }
        });

        contentView.findViewById(R.id.use_coupon_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Buy_WP_CDKey_Fragment.this.openCouponSelector();
            }
        });
    }

    private boolean validatePhone() {
        TextView et = (TextView) contentView.findViewById(R.id.buy_user_phone);
        String phone = et.getText().toString();
        boolean ok = true;
        // An empty phone is accepted; only a non-empty entry must pass CheckUtil.isValidPhone.
        if (!phone.equals("")) {
            if (!CheckUtil.isValidPhone(phone)) {
                ToastUtil.show(getActivity(), "请输入正确的手机号!");
                ok = false;
            }
        }
        return ok;
    }

    @Override
    public void onOrderMade(boolean ok, String orderNo, float orderAmount, String err_msg) {
        if (isActive()) {
            // The payment is opened only when the order was made with a non-empty order
            // number; otherwise the server message is shown.
            if (ok && !orderNo.equals("")) {
                this.submitOrder(orderNo, orderAmount);
            } else {
                ToastUtil.show(getActivity(), err_msg);
            }
        }
    }

    void submitOrder(String orderNo, float orderAmount) {
        // Builds the payment request from the goods and the fragment's payAmount and orderTitle,
        // then opens payment through BrowserOpener.
        PayConfig orderReq = new PayConfig();

        orderReq.saleType = buyInfo.goods.saleType;
        orderReq.orderNo = orderNo;
        orderReq.amount = payAmount;
        orderReq.description = orderTitle;
        orderReq.orderInfo.productId = buyInfo.goods.saleId;
        orderReq.sellerId = buyInfo.goods.sellerId;
        // The role level is fixed text here, alongside the "0" buyer_rolelevel sent in
        // buildOrderParams.
        orderReq.roleLevel = "0级";

        // A missing role leaves the role fields of the order info empty.
        RoleInfo.RoleDetail defaultRole = GameApp.getUserManager(null).findDefaultRole(buyInfo.goods.gameId, null);
        orderReq.orderInfo.copyFrom(defaultRole);

        orderReq.category = buyInfo.goods.category;

        BrowserOpener.startPay(getActivity(), null, orderReq, true);
    }

    @Override
    public void onOrderError(boolean ok, String err_msg, int err_code) {
        // Codes 1, 2 and 4 each map to a fixed message whatever ok is. Any other code shows a
        // toast only when ok is false: err_msg if it is non-empty, or a generic text otherwise.
        if (err_code == 1) {
            ToastUtil.show(getActivity(), "请先创建角色信息");
        } else if (err_code == 2) {
            ToastUtil.show(getActivity(), "角色不匹配，请切换或者重新创建!");
        } else if (err_code == 4) {
            ToastUtil.show(getActivity(), "您需要相应的卡券才能购买!");
        } else {
            if (!ok) {
                if (err_msg.length() > 0) {
                    ToastUtil.show(getActivity(), err_msg);
                } else {
                    ToastUtil.show(getActivity(), "未知错误");
                }
            }
        }
    }

    @Override
    public void onAccountLoaded(RoleInfo.RoleDetail data) {
        // A null role rebinds the player info with no order info. Loading is then hidden and the
        // state refreshed.
        OrderInfo orderInfo = (data == null) ? null : OrderInfo.create(data);
        PlayerInfoHelper.bind(this, contentView, category, orderInfo);
        showLoading(false, true);
        refreshState();
    }

    @Override
    public void onCouponsApplied(String[] couponIds, float total_discount) {
        TextView tv = (TextView) contentView.findViewById(R.id.use_coupon_info);
        // Null ids mean no coupon is in use, so the info text is cleared. The pay amount is
        // still recomputed from total_discount.
        if (couponIds == null) {
            tv.setText("");
        } else {
            String info;
            info = String.format("已抵用%s", IntParser.format(total_discount, true));
            tv.setText(info);
        }

        // The discount is taken off payPrice. For example, payPrice 50 with total_discount 8 gives
        // payAmount 42, which both the pay label and buildOrderParams then use.
        setPayAmount(buyInfo.payPrice - total_discount);
    }


    @Override
    public void updateCouponInfo(boolean isChange, String name) {
        TextView tv = (TextView) contentView.findViewById(R.id.coupon_available_info);
        // The count comes from couponLoader. With zero the label stays bare; with 3 it gets the
        // formatted count suffix showing 3.
        int coupon_counts = couponLoader.couponCount();
        String coupon_desc = "优惠券";
        if (coupon_counts > 0) {
            String coupon_counts_desc = String.format("(%d张可用)", coupon_counts);
            coupon_desc += coupon_counts_desc;
        }
        tv.setText(coupon_desc);
    }

    @Override
    public void onOrderCreated(ApiRequest creator) {
    }

    @Override
    public NamePairsList buildOrderParams() {
        TextView et = (TextView) contentView.findViewById(R.id.buy_user_phone);
        String strPhone = et.getText().toString();

        et = (TextView) contentView.findViewById(R.id.buy_user_qq);
        String strQQ = et.getText().toString();

        et = (TextView) contentView.findViewById(R.id.buy_user_msg_to_seller);
        String strMsg = et.getText().toString();
        JsonFields.filter(strMsg);

        // Phone and QQ are encoded with CryptoUtil before they go into the params.
        strPhone = CryptoUtil.encode(strPhone);
        strQQ = CryptoUtil.encode(strQQ);

        RoleInfo.RoleDetail defaultRole = GameApp.getUserManager(null).findDefaultRole(buyInfo.goods.gameId, null);

        OrderParams params = new OrderParams();
        params.setGoods(buyInfo.goods, defaultRole);
        // The price fields are formatted with the false flag, unlike the displayed buy price.
        // amount is the coupon-adjusted payAmount, and user_coupon_ids joins the selected ids
        // through couponLoader.
        params.put("unit_price", buyInfo.goods.price)
                .put("buy_price", IntParser.format(buyInfo.basePrice, false))
                .put("buy_discount", IntParser.format(buyInfo.discount, false))
                .put("disc_amount", IntParser.format(buyInfo.discountThreshold, false))
                .put("amount", IntParser.format(payAmount, false))
                .put("user_coupon_ids", couponLoader.join(selectedCouponIds))
                .put("buyer_rolelevel", "0")
                .put("phone", strPhone)
                .put("qq", strQQ)
                .put("message", strMsg);
        BuyData.PriceItem entry = buyInfo.priceItems[0];
        // This mirrors bindGoodsInfo: a positive totalQty is sent as total_qty, otherwise the raw
        // count is sent as buyqty.
        if (entry.totalQty > 0) {
            params.put("total_qty", IntParser.format(entry.totalQty, false));
        } else {
            params.put("buyqty", IntParser.format(entry.count, false));
        }

        String params_text = params.toJson();

        // The whole order is sent as one JSON string under jsondata, alongside the API version.
        NamePairsList reqParams = new NamePairsList();
        reqParams.add("jsondata", params_text);
        reqParams.add("jsonver", ApiRequest.API_VERSION);

        return reqParams;
    }

}
