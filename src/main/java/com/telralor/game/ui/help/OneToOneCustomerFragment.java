/*
 * Runs the one-to-one service page for a single order. The order number comes from setOrderNo,
 * which has to be called before the view is created, and a long press copies it to the clipboard.
 * On creation the page asks the server for customer-service details and shows the returned QQ
 * number. The next button opens OneToOneProfitFragment with the same order number. The add-group
 * button asks the server for a QQ link and opens it in an external app through an intent.
 */
package com.telralor.game.ui.help;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telralor.game.chongnengbase.JsonFields;
import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.dd.R;
import com.telralor.game.util.FragmentNavigator;
import com.telralor.game.roots.FragmentRoot;
import com.telralor.game.ui.main.ActionBarHelper;
import com.telralor.game.net.ApiRequest;

import org.json.JSONObject;

public class OneToOneCustomerFragment extends FragmentRoot implements View.OnClickListener, View.OnLongClickListener {
    private View rootView;

    private TextView qqNumText;
    private TextView addGroupText;
    private TextView orderNoText;

    /**
     * bindViews reads this once, so it has to be set before onCreateContentView runs for it to
     * show; a later setOrderNo still passes the new value on through the next button but leaves
     * the text unchanged.
     */
    private String orderNo;

    @Override
    protected View onCreateContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_one_to_one_customer, container, false);

        initTitleBar();
        bindViews();
        loadKefuInfo();

        return rootView;
    }

    private void initTitleBar() {
        ActionBarHelper title = new ActionBarHelper(getActivity());
        title.setTitle("一对一服务");
        title.setLeftButton(R.drawable.common_title_back_normal, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
    }

    private void bindViews() {
        orderNoText = rootView.findViewById(R.id.tv_orderNo);
        orderNoText.setOnLongClickListener(this);
        // A null order number leaves the text view empty.
        orderNoText.setText(orderNo);
        TextView nextStep = rootView.findViewById(R.id.tv_next);
        nextStep.setOnClickListener(this);

        qqNumText = rootView.findViewById(R.id.tv_QQNum);

        addGroupText = rootView.findViewById(R.id.tv_addQQGroup);
        addGroupText.setOnClickListener(this);
    }

    private void loadKefuInfo() {
        String url = String.format("%s/order/order_kefu", ApiRequest.baseUrl);
        ApiRequest request = new ApiRequest(url, 1);
        request.send(new ApiRequest.ApiCallback() {
            @Override
            public boolean isActive() {
                return !isPageDestroyed();
            }

            @Override
            public void onResult(Object requestData, String errorInfo, JSONObject resultJson, boolean isSuccess) {
                if (isSuccess) {
                    String qq = JsonFields.getString(resultJson, "kefu_qq"); // 客服qq号
                    String weixin = JsonFields.getString(resultJson, "kefu_weixin"); // 客服微信
                    // The layout's own text stays in place when the server returns no QQ number.
                    if (!TextUtils.isEmpty(qq)) {
                        qqNumText.setText(qq);
                    }
                } else {
                    String msg = "未知错误";
                    // The default text is passed as the fallback in case the response and
                    // errorInfo give no message.
                    msg = ApiRequest.getErrorMessage(resultJson, errorInfo, msg);
                    ToastUtil.show(getContext(), msg);
                }

            }
        });
    }

    private void loadBuyerQqGroup() {
        String url = String.format("%s/appqq/get_buyer_qq_group", ApiRequest.baseUrl);
        ApiRequest request = new ApiRequest(url, 0);

        request.send(new ApiRequest.ApiCallback() {
            @Override
            public boolean isActive() {
                return !isPageDestroyed();
            }

            @Override
            public void onResult(Object requestData, String errorInfo, JSONObject resultJson, boolean isSuccess) {
                if (isSuccess) {
                    String qqGroupNum = JsonFields.getString(resultJson, "qq_group");
                    String messageTitle = JsonFields.getString(resultJson, "msg_title");
                    String messageContent = JsonFields.getString(resultJson, "msg_content");
                    String qqUrl = JsonFields.getString(resultJson, "qq_url");


                    // An external app is opened only when a link came back; whether it opened is
                    // not reported to the user.
                    if (!TextUtils.isEmpty(qqUrl)) {
                        OneToOneCustomerFragment.this.openQqChat(qqUrl);
                    }
                } else {
                    String errorInfoStr = "未知错误";
                    errorInfoStr = ApiRequest.getErrorMessage(resultJson, errorInfo, errorInfoStr);
                    ToastUtil.show(getActivity(), errorInfoStr);
                }
            }
        });
    }

    /**
     * The given url is appended unchanged to a fixed URI prefix. Returns false when startActivity
     * throws, for example ActivityNotFoundException when no installed app handles the scheme.
     */
    public boolean openQqChat(String url) {
        boolean isOk = true;
        Intent intent = new Intent();
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" +
                url));
        try {
            startActivity(intent);
        } catch (Exception e) {
            isOk = false;
        }
        return isOk;
    }

    @Override
    public void onRefresh(int whichGame) {
        // A refresh only rebuilds the title bar; the QQ number is not requested again.
        initTitleBar();
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.tv_next) {
            OneToOneProfitFragment fragment = new OneToOneProfitFragment();
            fragment.setOrderNo(orderNo);
            FragmentNavigator.open(this, fragment, 0, false);

            return;
        }

        if (viewId == R.id.tv_addQQGroup) {
            loadBuyerQqGroup();

            return;
        }
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    @Override
    public boolean onLongClick(View view) {
        if (view.getId() == R.id.tv_orderNo) {
            copyToClipboard(orderNoText.getText().toString());
        }

        // Returns true for every view, which consumes the long press so that no click follows it.
        return true;
    }

    private void copyToClipboard(String content) {
        ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setText(content);

        ToastUtil.show(getActivity(), "已复制到剪切板");
    }
}
