/*
 * Lets a seller lower an order's price for the buyer. On creation it shows the order number and
 * price, prefills an earlier adjustment amount if there is one, and attaches a watcher so the
 * new-price line is recalculated after every edit as the order price minus the entered amount.
 * Pressing OK sends an adjust request with adjust_type 2, but only while the order's adjustState
 * is 0 and the amount is above zero. On success the screen closes and then tells the listener set
 * through setOnActionListener.
 */
package com.telralor.game.ui.user.seller.ordermage;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.dd.R;
import com.telralor.game.core.AdjustPriceRequest;
import com.telralor.game.core.callback.OnActionListener;
import com.telralor.game.master.net.HttpClient;
import com.telralor.game.utils.IntParser;
import com.telralor.game.roots.FragmentRoot;
import com.telralor.game.ui.main.ActionBarHelper;
import com.telralor.game.data.order.OrderInfo;
import com.telralor.game.net.ApiRequest;

/**
 * 订单调整界面，给买家优惠
 */
@SuppressLint("ValidFragment")
public class OrderDiscountMoneyFgt extends FragmentRoot {

    OrderInfo order = null;
    View rootView = null;

    /**
     * Both views are looked up in showOrderInfo, so they are null until it has run.
     */
    EditText discountInput = null;
    TextView newPriceView = null;
    /**
     * Optional; may stay null, and is only called with 0 after a successful discount.
     */
    OnActionListener listener = null;

    public OrderDiscountMoneyFgt(OrderInfo orderInfo) {
        this.order = orderInfo;
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, @Nullable ViewGroup container,
                                                 @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.order_discount_money, container, false);

        initTitle();
        // showOrderInfo must run before bindListeners, because it is what assigns discountInput.
        showOrderInfo();
        bindListeners();

        return rootView;
    }

    void showOrderInfo() {

        TextView orderNo = (TextView) rootView.findViewById(R.id.order_no);
        orderNo.setText(order.orderNo);

        TextView price = (TextView) rootView.findViewById(R.id.order_price);
        price.setText(IntParser.format(order.price, false) + "元");
        discountInput = (EditText) rootView.findViewById(R.id.discount_price);
        newPriceView = (TextView) rootView.findViewById(R.id.order_new_price);
        // Prefills only when the earlier adjustment parses to a positive whole number; the direct
        // updateNewPrice call is needed because the watcher is not attached yet.
        if (IntParser.toInt(order.adjustPrice) > 0) {
            discountInput.setText(IntParser.format(order.adjustPrice, false));
            updateNewPrice();
        }
    }

    private void bindListeners() {
        discountInput.addTextChangedListener(new DiscountPriceWatcher(this));

        Button okButton = (Button) rootView.findViewById(R.id.btn_ok);
        okButton.setOnClickListener(new DiscountConfirmListener(this));
    }

    // 重新计算总价
    final void updateNewPrice() {



        // With an order price of 100 and an input of "15" the line shows 85.
        float newPrice = order.price - IntParser.toFloat(discountInput.getText().toString());
        newPriceView.setText("优惠后订单价格 ： " + IntParser.format(newPrice, false) + "元");
    }
    @Override
    public void onRefresh(int mode) {

        initTitle();
    }

    void initTitle() {
        ActionBarHelper titleBar = new ActionBarHelper(getActivity());
        titleBar.showBackButton();
        titleBar.setTitle("给买家优惠");
        titleBar.setRightButtonVisible(false);
    }

    void submitDiscount() {
        // Any adjustState other than 0 makes the button do nothing, without a message.
        if (order.adjustState != 0) {
            return;
        }

        String price = discountInput.getText().toString();
        // Zero or negative amounts are refused, so an input of "0" only shows the bad-price toast.
        if (IntParser.toDouble(price) <= 0) {
            ToastUtil.show(getActivity(), "价格输入有误！");
            return;
        }

        String url = ApiRequest.baseUrl + "/mall/index.php/Order/adjust_price";
        AdjustPriceRequest discountRequest = new AdjustPriceRequest(url, true,  1);
        discountRequest.addParam("orderno", order.orderNo);
        // Type 2 marks this as a discount; the add-money screen sends type 1 to the same endpoint.
        discountRequest.addParam("adjust_type", "" + 2);
        // The typed amount is reformatted by IntParser.format before it is sent.
        discountRequest.addParam("adjust_price", IntParser.format(price, false));
        discountRequest.setCallback(new DiscountResultCallback(this));

        discountRequest.send();
    }

    public void setOnActionListener(OnActionListener actionListener) {
        listener = actionListener;
    }

    /**
     * Runs on every edit of the discount input, keeping the new-price line in step with it.
     */
    static class DiscountPriceWatcher implements android.text.TextWatcher {
        private final OrderDiscountMoneyFgt fgt;

        DiscountPriceWatcher(OrderDiscountMoneyFgt fgt) {
            this.fgt = fgt;
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void afterTextChanged(android.text.Editable s) {
            fgt.updateNewPrice();
        }
    }

    static class DiscountConfirmListener implements View.OnClickListener {
        private final OrderDiscountMoneyFgt fgt;

        DiscountConfirmListener(OrderDiscountMoneyFgt fgt) {
            this.fgt = fgt;
        }

        public void onClick(View v) {
            fgt.submitDiscount();
        }
    }

    static class DiscountResultCallback implements HttpClient.ResultCallback {
        private final OrderDiscountMoneyFgt fgt;

        DiscountResultCallback(OrderDiscountMoneyFgt fgt) {
            this.fgt = fgt;
        }

        /**
         * Any resultCode other than 1 is a failure and shows the server message, or a default text
         * when it is empty.
         */
        public void onResult(int resultCode, String message) {
            if (resultCode != 1) {
                ToastUtil.show(fgt.getActivity(), message.length() > 0 ? message : "优惠失败");
                return;
            }
            ToastUtil.show(fgt.getActivity(), "优惠成功");
            // The back press comes before the listener call, so the listener runs after this
            // screen has already been asked to close.
            fgt.getActivity().onBackPressed();
            if (fgt.listener != null) {
                fgt.listener.onAction(0);
            }
        }
    }
}
