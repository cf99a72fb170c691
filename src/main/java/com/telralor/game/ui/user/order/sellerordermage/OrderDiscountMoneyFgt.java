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
import com.telralor.game.http.HttpRequest;
import com.telralor.game.dd.R;
import com.telralor.game.util.BrowserOpener;
import com.telralor.game.util.IntParser;
import com.telralor.game.master.RequestCallback;
import com.telralor.game.master.page.PageCallback;
import com.telralor.game.roots.FragmentRoot;
import com.telralor.game.ui.main.ActionBarHelper;
import com.telralor.game.ui.user.order.OrderDetail;

import org.json.JSONObject;

/**
 * 优惠金额
 */
@SuppressLint("ValidFragment")
public class OrderDiscountMoneyFgt extends FragmentRoot {
    View rootView;
    OrderDetail order;
    EditText discountInput;
    TextView newPriceText;
    private PageCallback callback;

    public OrderDiscountMoneyFgt(OrderDetail orderDetail) {
        this.order = orderDetail;
    }

    @Override
    public View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.order_discount_money, container, false);

        showLoadingDialog();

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

        if (IntParser.parseValue(order.discountPrice) > 0) {
            discountInput.setText(IntParser.format(order.discountPrice, false));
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

    private void updateNewPrice() {
        String sDiscount = discountInput.getText().toString();
        float price = order.price;

        float discountPrice = IntParser.parseFloat(discountInput.getText().toString());
        price -= discountPrice;

        newPriceText.setText("优惠后订单价格 ： " + IntParser.format(price, false) + "");
    }

    @Override
    public void onPageResult(int resultCode) {
        showLoadingDialog();
    }

    void showLoadingDialog() {
        ActionBarHelper actionBar = new ActionBarHelper(getActivity());
        actionBar.setup();
        actionBar.setTitle("");
        actionBar.setup(false);
    }

    void submitDiscount() {
        if (IntParser.parseValue(order.discountPrice) != 0) {
            return;
        }

        String sDisscountPice = discountInput.getText().toString();
        int discountPice = IntParser.parseInt(sDisscountPice);
        if (discountPice <= 0) {
            // 提示错误
            ToastUtil.show(getActivity(), "价格输入有误！");
            return;
        }

        String url = HttpRequest.BASE_URL + "/Order/amount_discount";
        HttpRequest mRequest = new HttpRequest(url, 1);
        mRequest.addParam("orderno", order.orderNo);
        mRequest.addParam("adjust_price", IntParser.format(sDisscountPice, false));

        mRequest.send(new RequestCallback() {
            @Override
            public boolean isHostAlive() {
                return OrderDiscountMoneyFgt.this.isAlive();
            }

            @Override
            public void onResult(Object tag, String content, boolean nocache) {
                if (nocache ? BrowserOpener.isSuccess((JSONObject) null, content) : nocache) {
                    ToastUtil.show(getActivity(), "");

                    if (callback != null && callback.isActive()) {
                        callback.onFinished(OrderDiscountMoneyFgt.this.getClass());
                    }
                } else {
                    String error = BrowserOpener.getMessage((JSONObject) null, content, "");
                    ToastUtil.show(getActivity(), error);
                }
            }
        });
    }

    public void setCallback(PageCallback callback) {
        this.callback = callback;
    }
}
