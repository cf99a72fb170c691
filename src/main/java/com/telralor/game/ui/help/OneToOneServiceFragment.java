/*
 * Lets the player choose a customer service contact for an order and send their own QQ or WeChat
 * id. loadKefuList fetches the service QQ and WeChat and fills the dropdown, always with QQ at
 * position 0 and WeChat at 1. Picking an entry sets kefuIm, kefuId and contactType and shows the
 * matching input row. The next button checks that input, and submitBuyerContact posts it with
 * kefuIm and orderNo; on success it opens OneToOneProfitFragment for the same order. setOrderNo
 * must be called before the view is created, since initViews puts orderNo on screen, and long
 * presses copy the order number or the chosen contact id.
 */
package com.telralor.game.ui.help;

import android.content.ClipboardManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telralor.game.chongnengbase.JsonFields;
import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.dd.R;
import com.telralor.game.roots.FragmentRoot;
import com.telralor.game.util.FragmentNavigator;
import com.telralor.game.ui.main.ActionBarHelper;
import com.telralor.game.net.ApiRequest;
import com.telralor.game.ui.main.SuperAutoComplete;

import java.util.ArrayList;

import org.json.JSONObject;

public class OneToOneServiceFragment extends FragmentRoot implements View.OnLongClickListener {

    public static String KEY_SERVICE_FRAGMENT = "OneToOneServiceFragment_Key";

    private View rootView;

    private SuperAutoComplete sacWeixinQq;
    private EditText etWeixin;
    private EditText etQq;
    private TextView tvOrderNo;


    /**
     * Kept parallel with kefuIdList: the same index refers to the same contact, labelled for
     * display.
     */
    private ArrayList<String> kefuDisplayList = new ArrayList<>();
    /**
     * Raw ids in the same order as kefuDisplayList.
     */
    private ArrayList<String> kefuIdList = new ArrayList<>();

    private String orderNo;
    /**
     * The chosen display string, such as the labelled QQ entry, sent as "kefu_im".
     */
    private String kefuIm;
    /**
     * The customer service id picked from the dropdown; it is what a long press copies.
     */
    private String kefuId;

    /**
     * 0 未选择出错，1：客服QQ 2：客服微信
     */
    private int contactType = 0;

    @Override
    protected View onCreateContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_one_to_one, container, false);

        initTitleBar();
        initViews();
        // Runs after initViews, so sacWeixinQq is already set when the list arrives.
        loadKefuList();

        return rootView;
    }



    private void initViews() {

        tvOrderNo = (TextView) rootView.findViewById(R.id.tv_orderNo);
        // Both long-press targets share onLongClick, which tells them apart by view id.
        tvOrderNo.setOnLongClickListener(this);
        tvOrderNo.setText(orderNo);

        final LinearLayout llWeixin = (LinearLayout) rootView.findViewById(R.id.ll_weiXin);
        final LinearLayout llQq = (LinearLayout) rootView.findViewById(R.id.ll_QQ);

        etWeixin = (EditText) rootView.findViewById(R.id.tv_weixin);
        etQq = (EditText) rootView.findViewById(R.id.tv_qq);

        View tvNext = rootView.findViewById(R.id.tv_next);

        tvNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no contact chosen this only shows a toast. contactType 0 matches neither
                // branch below, so nothing is sent.
                if (contactType == 0) {
                    ToastUtil.show(getActivity(), "请选择客服微信或QQ");
                }

                String weixin = etWeixin.getText().toString();
                String qq = etQq.getText().toString();

                // Type 1 is the QQ contact, so the QQ field is required; for example, "12345" is
                // sent as the labelled string "玩家QQ:12345".
                if (contactType == 1) {
                    if (qq.isEmpty()) {
                        ToastUtil.show(getActivity(), "请输入您的QQ号");
                    } else {
                        submitBuyerContact("玩家QQ:" + qq);
                    }
                } else  if (contactType == 2) {
                    if (weixin.isEmpty()) {
                        ToastUtil.show(getActivity(), "请输入您的微信号");
                    } else {
                        submitBuyerContact("玩家微信:" + weixin);
                    }
                }

            }
        });


        sacWeixinQq = (SuperAutoComplete) rootView.findViewById(R.id.sac_weiXinQQ);
        sacWeixinQq.setOnLongClickListener(this);
        sacWeixinQq.setShowAllListAlways(true);
        sacWeixinQq.setupDropDown();

        sacWeixinQq.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // position indexes both lists, which loadKefuList fills in the same order.
                kefuIm = kefuDisplayList.get(position);
                kefuId = kefuIdList.get(position);


                // Position 0 is the QQ entry, so it shows the QQ input. Any other position is
                // treated as WeChat.
                if (position == 0) {
                    llWeixin.setVisibility(View.GONE);
                    llQq.setVisibility(View.VISIBLE);

                    contactType = 1;
                } else {
                    llWeixin.setVisibility(View.VISIBLE);
                    llQq.setVisibility(View.GONE);

                    contactType = 2;
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * 保存用户联系方式
     * @param clientIm
     */
    private void submitBuyerContact(String clientIm) {

        // The order number is sent with the two labelled contacts.
        String url = String.format("%s/order/add_buyer_qq_wx", ApiRequest.baseUrl);
        ApiRequest requestor = new ApiRequest(url, 1);
        requestor.addParam("kefu_im", kefuIm);
        requestor.addParam("buyer_im", clientIm);
        requestor.addParam("orderno", orderNo);
        requestor.send(new ApiRequest.ApiCallback() {
            @Override
            public boolean isActive() {
                return OneToOneServiceFragment.this.isActive();
            }

            @Override
            public void onResult(Object caller, String url, JSONObject response, boolean success) {
                if (success) {
                    //代表成功了
                    OneToOneProfitFragment fragment = new OneToOneProfitFragment();
                    // Passes the same order number on, because the next page loads its list by it.
                    fragment.setOrderNo(orderNo);
                    FragmentNavigator.open(OneToOneServiceFragment.this, fragment, 0, false);

                } else {
                    // Failure keeps this page open and shows the server's message, or the generic
                    // error text.
                    String message = ApiRequest.getErrorMessage(response, url, "未知错误");
                    ToastUtil.show(getContext(), message);
                }
            }
        });
    }

    /**
     * Both lists are cleared before sending, and a successful answer appends exactly two entries
     * to each.
     */
    private void loadKefuList() {
        kefuDisplayList.clear();
        kefuIdList.clear();

        String url = String.format("%s/order/order_kefu", ApiRequest.baseUrl);
        ApiRequest requestor = new ApiRequest(url, 1);
        requestor.send(new ApiRequest.ApiCallback() {
            @Override
            public boolean isActive() {
                return OneToOneServiceFragment.this.isActive();
            }

            @Override
            public void onResult(Object caller, String url, JSONObject response, boolean success) {
                if (success) {
                    String qq = JsonFields.getString(response, "kefu_qq");
                    String weixin = JsonFields.getString(response, "kefu_weixin");

                    // The order here, QQ then WeChat, is what onItemSelected depends on when
                    // mapping position 0 to QQ.
                    kefuIdList.add(qq);
                    kefuIdList.add(weixin);

                    kefuDisplayList.add("客服QQ:" + qq);
                    kefuDisplayList.add("客服微信:" + weixin);

                    // The dropdown gets the labelled strings; the raw ids stay in kefuIdList for
                    // copying.
                    if (sacWeixinQq != null) {
                        sacWeixinQq.setItemLists(kefuDisplayList, null);
                    }

                } else {
                    String message = ApiRequest.getErrorMessage(response, url, "未知错误");
                    ToastUtil.show(getContext(), message);
                }
            }
        });
    }

    private void initTitleBar() {
        ActionBarHelper titleBar = new ActionBarHelper(getActivity());
        titleBar.setTitle("一对一服务");
        titleBar.setLeftButton(R.drawable.common_title_back_normal, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
    }

    @Override
    public void onRefresh(int id) {
        // A refresh only rebuilds the title bar and does not reload the contacts.
        this.initTitleBar();
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    @Override
    public boolean onLongClick(View v) {

        // Returns true for any view, so the long press is consumed even when its id matches
        // neither case.
        switch (v.getId()) {
            case R.id.sac_weiXinQQ:
                // kefuId stays null until an entry has been picked.
                copyToClipboard(kefuId);
                break;

            case R.id.tv_orderNo:
                // Copies the displayed text, which is the orderNo set in initViews.
                copyToClipboard(tvOrderNo.getText().toString());
                break;
        }
        return true;
    }

    private void copyToClipboard(String copyText) {
        FragmentActivity activity = getActivity();
        // Uses the host activity's clipboard service, so this needs the fragment to be attached.
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(activity.CLIPBOARD_SERVICE);
        clipboard.setText(copyText);

        ToastUtil.show(getActivity(), "已复制到剪切板");
    }
}
