/*
 * Lets a seller ask the buyer to pay an added amount, giving a reason and one picture. The
 * constructor remembers the order's existing picture path; showOrderInfo looks up the views and
 * prefills reason, amount and picture from the order; bindListeners then wires the reason counter,
 * price recalculation, picture add and delete, and locks OK once the order's adjustState is
 * nonzero. A picture is picked through PictureSelectFragment under request code 4097 and shown in
 * place of the add button. submitAddMoney checks state, amount, picture and reason in that order,
 * then sends adjust_type 1 and uploads the picture file only when it differs from the one the
 * order already had.
 */
package com.telralor.game.ui.user.seller.ordermage;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.telralor.game.CommonFragmentActivity;
import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.dd.R;
import com.telralor.game.core.AmountAddRequest;
import com.telralor.game.core.callback.OnActionListener;
import com.telralor.game.master.net.HttpClient;
import com.telralor.game.utils.IntParser;
import com.telralor.game.roots.FragmentRoot;
import com.telralor.game.ui.common.view.LoadingImageView;
import com.telralor.game.ui.main.ActionBarHelper;
import com.telralor.game.ui.main.snapshot.PictureSelectFragment;
import com.telralor.game.data.order.OrderInfo;
import com.telralor.game.net.ApiRequest;

/**
 * 订单调整界面
 */
@SuppressLint("ValidFragment")
public class RequireOrderAddMoneyFgt extends FragmentRoot {

    OrderInfo order = null;
    View rootView = null;

    /**
     * These views are assigned in showOrderInfo, so bindListeners and every handler depend on it
     * having run first.
     */
    EditText reasonInput = null;
    EditText addPriceInput = null;
    TextView newPriceView = null;
    ImageView addPicButton = null;
    ImageView delPicButton = null;
    LoadingImageView picView = null;

    /**
     * Optional; called with 0 only after a successful submission.
     */
    OnActionListener listener = null;

    /**
     * Picture path the order arrived with; submitAddMoney compares against it to decide whether a
     * file must be uploaded.
     */
    String originalPicUrl = "";

    public RequireOrderAddMoneyFgt(OrderInfo orderInfo) {
        this.order = orderInfo;
        originalPicUrl = this.order.adjustPicture;
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, @Nullable ViewGroup container,
                                                 @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.require_order_add_money, container, false);

        initTitle();
        showOrderInfo();
        bindListeners();

        return rootView;
    }

    void showOrderInfo() {
        TextView orderNo = (TextView) rootView.findViewById(R.id.order_no);
        orderNo.setText(order.orderNo);

        TextView price = (TextView) rootView.findViewById(R.id.order_price);
        price.setText(IntParser.format(order.price, false) + "元");
        addPriceInput = (EditText) rootView.findViewById(R.id.add_price);
        newPriceView = (TextView) rootView.findViewById(R.id.order_new_price);
        reasonInput = (EditText) rootView.findViewById(R.id.reason_detail);
        // An earlier reason is prefilled only when it is non-empty.
        if (order.adjustReason.length() > 0 ) {
            reasonInput.setText(order.adjustReason);
        }
        // Prefills only a positive earlier amount; updateNewPrice is called directly because the
        // price watcher is not attached yet.
        if (IntParser.toInt(order.adjustPrice) > 0) {
            addPriceInput.setText(IntParser.format(order.adjustPrice, false));
            updateNewPrice();
        }
        addPicButton = (ImageView) rootView.findViewById(R.id.pic_add);
        delPicButton = (ImageView) rootView.findViewById(R.id.pic_del);
        picView = (LoadingImageView) rootView.findViewById(R.id.pic_view);
        // The add button starts visible, and showPicture swaps it out when an earlier picture
        // exists.
        addPicButton.setVisibility(View.VISIBLE);
        if (order.adjustPicture.length() > 0) {
            showPicture(order.adjustPicture);
        }
    }

    private void bindListeners() {
        EditText reason = (EditText) rootView.findViewById(R.id.reason_detail);
        TextView inputTipReason = (TextView) rootView.findViewById(R.id.input_tip);
        reason.addTextChangedListener(new ReasonInputWatcher(this, reason, inputTipReason));
        addPriceInput.addTextChangedListener(new AddPriceWatcher(this));

        Button okButton = (Button) rootView.findViewById(R.id.btn_ok);
        // Once the buyer has answered, OK is disabled and relabelled: state 2 shows the refused
        // text, any other nonzero state shows the agreed text.
        if (order.adjustState != 0) {
            okButton.setEnabled(false);
            if (order.adjustState == 2) {
                okButton.setText("对方已拒绝");
            } else {
                okButton.setText("对方已同意");
            }
        }
        // The listener is attached even to a disabled button; submitAddMoney also returns early
        // for a nonzero state.
        okButton.setOnClickListener(new AddMoneyConfirmListener(this));
        addPicButton.setOnClickListener(new AddPictureListener(this));
        delPicButton.setOnClickListener(new DeletePictureListener(this));
    }

    /*图片button被点击*/
    final void openPicPicker() {

        // The picker is limited to one picture, and 4097 must match the request code checked in
        // onActivityResult.
        Intent intent = CommonFragmentActivity.createIntent(getActivity(), PictureSelectFragment.class.getName());
        intent.putExtra("SelectPicLimitKey", 1);
        startActivityForResult(intent, 4097);
    }

    // 接收图片选择结果
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Results for other request codes, and cancelled picks, leave the current picture as it
        // is.
        if (requestCode == 4097 && resultCode == Activity.RESULT_OK) {
            String path = data.getStringExtra("SelectPicKey");
            showPicture(path);
        }
    }

    private void showPicture(String path) {

        // A null or empty path leaves the picture area unchanged.
        if (path != null && path.length() > 0) {
            setPictureVisible(true);
            picView.showImage(path, false);
        }
    }

    /**
     * Only hides the picture; picView keeps its uri, but submitAddMoney treats a hidden picture as
     * none.
     */
    final void resetPicture() {

        setPictureVisible(false);
    }

    /**
     * The add button and the delete button with the picture are always shown opposite each other.
     */
    private void setPictureVisible(boolean visible) {

        if (visible) {
            addPicButton.setVisibility(View.GONE);
            delPicButton.setVisibility(View.VISIBLE);
            picView.setVisibility(View.VISIBLE);
        } else {
            addPicButton.setVisibility(View.VISIBLE);
            delPicButton.setVisibility(View.GONE);
            picView.setVisibility(View.GONE);
        }
    }

    // 重新计算总价
    final void updateNewPrice() {



        // With an order price of 100 and an input of "20" the line shows 120.
        float newPrice = order.price + IntParser.toFloat(addPriceInput.getText().toString());
        newPriceView.setText("补差价后订单价格 ： " + IntParser.format(newPrice, false) + "元");
    }
    @Override
    public void onRefresh(int mode) {

        initTitle();
    }

    void initTitle() {
        ActionBarHelper titleBar = new ActionBarHelper(getActivity());
        titleBar.showBackButton();
        titleBar.setTitle("申请补差价");
        titleBar.setRightButtonVisible(false);
    }

    void submitAddMoney() {
        // Any adjustState other than 0 makes submission a silent no-op.
        if (order.adjustState != 0) {
            return;
        }


        String price = addPriceInput.getText().toString();
        if (IntParser.toDouble(price) <= 0) {
            ToastUtil.show(getActivity(), "价格输入有误！");
            return;
        }

        // Passes only when the picture is shown and has a non-empty uri; otherwise the user is
        // asked for a picture.
        if (picView.getVisibility() == View.VISIBLE && picView.getUri().length() != 0) {
        } else {
            ToastUtil.show(getActivity(), "请上传一张图片!");
            return;
        }

        EditText reason = (EditText) rootView.findViewById(R.id.reason_detail);
        // An empty reason stops the submission with a toast.
        if(reason.getText().length() == 0) {
            ToastUtil.show(getActivity(), "请填写补差价理由!");
            return;
        }

        final Button okButton = (Button) rootView.findViewById(R.id.btn_ok);
        // Disabling OK keeps it from sending again while the request runs; the callback re-enables
        // it for both outcomes.
        okButton.setEnabled(false);

        String url = ApiRequest.baseUrl + "/mall/index.php/Order/amount_add";
        AmountAddRequest addMoneyRequest = new AmountAddRequest();
        addMoneyRequest.setUrl(url);
        addMoneyRequest.setShowProgress(true);
        // 300 * 1024 gives a limit of 307200 bytes for the uploaded file.
        addMoneyRequest.setMaxFileSize(300 * 1024);
        addMoneyRequest.addParam("orderno", order.orderNo);
        addMoneyRequest.addParam("adjust_type", "1");
        addMoneyRequest.addParam("adjust_price", IntParser.format(price, false));
        addMoneyRequest.addParam("adjust_reason", reason.getText().toString());
        // The picture path is always sent, but the file is attached only when it changed; an
        // unchanged earlier picture goes as its path alone.
        addMoneyRequest.addParam("adjust_picture", picView.getUri());
        if (!picView.getUri().equals(originalPicUrl)) {
            addMoneyRequest.addFile(picView.getUri());
        }
        addMoneyRequest.setCallback(new AddMoneyResultCallback(this, okButton));

        addMoneyRequest.send();
    }

    public void setOnActionListener(OnActionListener actionListener) {
        listener = actionListener;
    }

    /**
     * After each edit the tip shows the current reason length, so 12 characters give "已输入12字".
     */
    static class ReasonInputWatcher implements android.text.TextWatcher {
        private final TextView tip;

        ReasonInputWatcher(RequireOrderAddMoneyFgt fgt, EditText input, TextView tip) {
            this.tip = tip;
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void afterTextChanged(android.text.Editable s) {
            tip.setText("已输入" + s.length() + "字");
        }
    }

    /**
     * Runs on every edit of the amount input, keeping the new-price line in step with it.
     */
    static class AddPriceWatcher implements android.text.TextWatcher {
        private final RequireOrderAddMoneyFgt fgt;

        AddPriceWatcher(RequireOrderAddMoneyFgt fgt) {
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

    static class AddMoneyConfirmListener implements View.OnClickListener {
        private final RequireOrderAddMoneyFgt fgt;

        AddMoneyConfirmListener(RequireOrderAddMoneyFgt fgt) {
            this.fgt = fgt;
        }

        public void onClick(View v) {
            fgt.submitAddMoney();
        }
    }

    static class AddPictureListener implements View.OnClickListener {
        private final RequireOrderAddMoneyFgt fgt;

        AddPictureListener(RequireOrderAddMoneyFgt fgt) {
            this.fgt = fgt;
        }

        public void onClick(View v) {
            fgt.openPicPicker();
        }
    }

    static class DeletePictureListener implements View.OnClickListener {
        private final RequireOrderAddMoneyFgt fgt;

        DeletePictureListener(RequireOrderAddMoneyFgt fgt) {
            this.fgt = fgt;
        }

        public void onClick(View v) {
            fgt.resetPicture();
        }
    }

    /**
     * Holds the OK button so it can be enabled again whatever the result.
     */
    static class AddMoneyResultCallback implements HttpClient.ResultCallback {
        private final RequireOrderAddMoneyFgt fgt;
        private final Button button;

        AddMoneyResultCallback(RequireOrderAddMoneyFgt fgt, Button button) {
            this.fgt = fgt;
            this.button = button;
        }

        public void onResult(int resultCode, String message) {
            button.setEnabled(true);
            // Any resultCode other than 1 shows the server message, or a default text when it is
            // empty.
            if (resultCode != 1) {
                ToastUtil.show(fgt.getActivity(), message.length() > 0 ? message : "提交失败");
                return;
            }
            ToastUtil.show(fgt.getActivity(), "已提交补差价申请");
            // The back press comes before the listener call, so the listener runs after this
            // screen has been asked to close.
            fgt.getActivity().onBackPressed();
            if (fgt.listener != null) {
                fgt.listener.onAction(0);
            }
        }
    }
}
