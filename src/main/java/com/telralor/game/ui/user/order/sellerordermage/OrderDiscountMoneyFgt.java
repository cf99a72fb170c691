/*
 * Lets a seller enter a discount amount for an order and previews the new price as they type. The
 * order comes in through the constructor. If it already carries an adjustPrice above zero, that
 * value is pre-filled and submitting is blocked, so a discount can only be sent while adjustPrice
 * is zero. A valid submission posts the order number and the amount, then notifies the
 * PageCallback set through setCallback when that callback is still active.
 */
package com.telralor.game.ui.user.order.sellerordermage;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.data.order.OrderInfo;
import com.telralor.game.net.ApiRequest;
import com.telralor.game.dd.R;
import com.telralor.game.utils.IntParser;
import com.telralor.game.master.RequestCallback;
import com.telralor.game.master.goods.PageCallback;
import com.telralor.game.roots.FragmentRoot;
import com.telralor.game.ui.main.ActionBarHelper;

import org.json.JSONObject;

/**
 * 优惠金额
 */
@SuppressLint("ValidFragment")
public class OrderDiscountMoneyFgt extends FragmentRoot {
    View rootView;
    OrderInfo order;
    EditText discountInput;
    TextView newPriceText;
    /**
     * Optional and may stay null. It is checked before use.
     */
    private PageCallback callback;

    public OrderDiscountMoneyFgt(OrderInfo orderInfo) {
        this.order = orderInfo;
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.order_discount_money, container, false);

        initTitleBar();

        // Fields are filled before the text watcher is attached, so the pre-filled discount does
        // not fire the watcher. That is why fillFields calls updateNewPrice itself.
        fillFields();
        bindListeners();

        return rootView;
    }

    void fillFields() {
        TextView textOrderNo = (TextView) rootView.findViewById(R.id.order_no);
        textOrderNo.setText(order.orderNo);

        TextView textPrice = (TextView) rootView.findViewById(R.id.order_price);
        textPrice.setText(IntParser.format(order.price, false) + "");

        discountInput = (EditText) rootView.findViewById(R.id.discount_price);
        newPriceText = (TextView) rootView.findViewById(R.id.order_new_price);

        // Pre-fills only an existing positive adjustment.
        if (IntParser.toInt(order.adjustPrice) > 0) {
            discountInput.setText(IntParser.format(order.adjustPrice, false));
            updateNewPrice();
        }
    }

    private void bindListeners() {
        discountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Recomputes the preview on every edit, including when the field is cleared.
                updateNewPrice();
            }
        });

        Button okBtn = (Button) rootView.findViewById(R.id.btn_ok);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitDiscount();
            }
        });
    }

    /**
     * Computes the preview as the order price minus the typed amount in floats. For example, price
     * 100 and input "15" give 85, formatted with IntParser.format.
     */
    private void updateNewPrice() {
        float price = order.price;

        float discountPrice = IntParser.toFloat(discountInput.getText().toString());
        price -= discountPrice;

        newPriceText.setText("优惠后订单价格 ： " + IntParser.format(price, false) + "");
    }

    @Override
    public void onRefresh(int resultCode) {
        initTitleBar();
    }

    void initTitleBar() {
        ActionBarHelper actionBar = new ActionBarHelper(getActivity());
        actionBar.init();
        actionBar.setTitle("");
        actionBar.setRightButtonVisible(false);
    }

    void submitDiscount() {
        // Any existing adjustment, positive or not, blocks a new submission without any message.
        if (IntParser.toInt(order.adjustPrice) != 0) {
            return;
        }

        String discountText = discountInput.getText().toString();
        int discount = IntParser.toInt(discountText);
        // Zero or a negative value is rejected with a toast before any request is made.
        if (discount <= 0) {
            // 提示错误
            ToastUtil.show(getActivity(), "价格输入有误！");
            return;
        }

        String url = ApiRequest.baseUrl + "/Order/amount_discount";
        ApiRequest request = new ApiRequest(url, 1);
        request.addParam("orderno", order.orderNo);
        // Sends the formatted discount text rather than the parsed integer.
        request.addParam("adjust_price", IntParser.format(discountText, false));

        request.send(new RequestCallback() {
            @Override
            public boolean isActive() {
                return OrderDiscountMoneyFgt.this.isActive();
            }

            @Override
            public void onResult(Object tag, String body, boolean ok) {
                // Equivalent to ok && isSuccess(null, body). The raw body is checked because this
                // callback receives no parsed JSONObject.
                if (ok ? ApiRequest.isSuccess((JSONObject) null, body) : ok) {
                    ToastUtil.show(getActivity(), "");

                    if (callback != null && callback.isActive()) {
                        // Passes this class so the listener can tell which page reported back.
                        callback.onPageHidden(OrderDiscountMoneyFgt.this.getClass());
                    }
                } else {
                    String error = ApiRequest.getErrorMessage((JSONObject) null, body, "");
                    ToastUtil.show(getActivity(), error);
                }
            }
        });
    }

    public void setCallback(PageCallback callback) {
        this.callback = callback;
    }
}
