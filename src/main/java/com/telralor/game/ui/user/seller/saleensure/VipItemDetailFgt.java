/*
 * Shows the price details of one VIP package and starts payment for it. A user who is not yet a
 * VIP sees the package's listed annual fee and deposit, and pays their sum. For a user who is
 * already a VIP, the fragment first asks the server for this package's fee and fills the extra
 * "actual" fields from the reply. showVipInfo sets `fee`, which openVip later sends as the amount
 * to pay. The pay button's listener is attached only inside showVipInfo.
 */
package com.telralor.game.ui.user.seller.saleensure;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telralor.game.GameApp;
import com.telralor.game.chongnengbase.ext_basic.NamePairsList;
import com.telralor.game.dd.R;
import com.telralor.game.account2.UserInfo;
import com.telralor.game.buyer.PayConfig;
import com.telralor.game.chongnengbase.JsonFields;
import com.telralor.game.master.net.HttpClient.StringCallback;
import com.telralor.game.net.ApiRequest;
import com.telralor.game.roots.FragmentRoot;
import com.telralor.game.ui.main.ActionBarHelper;
import com.telralor.game.util.BrowserOpener;

import org.json.JSONException;
import org.json.JSONObject;

/** 开通各种vip套餐 **/
@SuppressLint("ValidFragment")
public class VipItemDetailFgt extends FragmentRoot {
    View rootView;

    /**
     * The package being bought. It must be non-null, because the title, every displayed amount and
     * the payment read it.
     */
    OpenVipFgt.VipItem vipItem;

    /**
     * Amounts the server quotes to an existing VIP, set by parseFee. They stay 0 if no successful
     * reply arrives.
     */
    float annualFee = 0f;
    float vipDeposit = 0f;
    /**
     * The amount openVip charges: the server's "fee" for a VIP, or the listed annual fee plus
     * deposit for anyone else.
     */
    float fee = 0f;

    public VipItemDetailFgt(OpenVipFgt.VipItem vipItem) {
        this.vipItem = vipItem;
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.vip_detail_fgt, container, false);
        setupActionBar();
        // Only VIPs take the network path. showVipInfo then runs only after a successful reply, so
        // if the request fails, nothing is filled in and the pay button gets no listener.
        if (GameApp.getUserManager(getActivity()).getUserInfo().isVip()){
            requestVipFee();
        }
        else
            showVipInfo();

        return rootView;
    }

    void setupActionBar(){
        ActionBarHelper actionBar = new ActionBarHelper(getActivity());
        actionBar.showBackButton();
        actionBar.setTitle("购买" + vipItem.name);
    }

    @Override
    public void onRefresh(int page) {
        setupActionBar();
    }

    void requestVipFee(){
        showLoading(true, false);
        String url = ApiRequest.baseUrl + ("/mallvip/get_vip_fee");
        NamePairsList pairList = new NamePairsList();
        pairList.add("vip", String.valueOf(vipItem.id));
        // Posts the package id as "vip". The reply is parsed only when hideLoading() reports true.
        GameApp.getHttpClient(getActivity()).request(url, null, pairList, true, new StringCallback() {
            @Override
            public void onSuccess(String data) {
                if (hideLoading())
                    parseFee(data);
            }

            @Override
            public void onFailure(int errID, String errInfo) {
                hideLoading();
            }
        });
    }

    void parseFee(String jsonString){
        try {
            JSONObject json = new JSONObject(jsonString);
            // A reply whose status is not success is dropped silently. The three amounts keep
            // their previous values and showVipInfo is not called.
            if (!ApiRequest.isSuccess(json))
                return;
            annualFee = JsonFields.getFloat(json, "annual_fee");
            vipDeposit = JsonFields.getFloat(json, "vip_deposit");
            fee = JsonFields.getFloat(json, "fee");
            showVipInfo();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    void showVipInfo(){
        TextView vipCreditAddView = (TextView)rootView.findViewById(R.id.vip_credit_add);
        vipCreditAddView.setText("+" + vipItem.creditAdd);

        TextView vipAnnualFeeView = (TextView)rootView.findViewById(R.id.vip_annual_fee);
        vipAnnualFeeView.setText(vipItem.annualFee + "元");

        TextView vipDepositView = (TextView)rootView.findViewById(R.id.vip_deposit);
        vipDepositView.setText(vipItem.deposit + "元");

        TextView vipTotalPayView = (TextView)rootView.findViewById(R.id.total_pay);
        // Listed total, for example an annual fee of 100 and a deposit of 50 shows "150.0元" (float
        // concatenation).
        vipTotalPayView.setText((vipItem.annualFee + vipItem.deposit) + "元");

        UserInfo userInfo = GameApp.getUserManager(getActivity()).getUserInfo();

        // Queries the VIP state again rather than trusting the caller, so this method works on
        // both paths from onCreateContentView.
        if (userInfo.isVip()) {
            LinearLayout vipInfoView = (LinearLayout) rootView.findViewById(R.id.vip_info);
            vipInfoView.setVisibility(View.VISIBLE);

            TextView vipNameView = (TextView) rootView.findViewById(R.id.vip_name);
            vipNameView.setText(userInfo.getVipName());

            TextView vipEndTimeView = (TextView) rootView.findViewById(R.id.vip_end_time);
            vipEndTimeView.setText(userInfo.getVipEndTime());

            TextView actualAnnualFeeView = (TextView) rootView.findViewById(R.id.actual_annual_fee);
            actualAnnualFeeView.setText(annualFee + "元");

            TextView actualVipDepositView = (TextView) rootView.findViewById(R.id.actual_vip_deposit);
            actualVipDepositView.setText(vipDeposit + "元");

            TextView actualTotalPayView = (TextView) rootView.findViewById(R.id.actual_total_pay);
            actualTotalPayView.setText(fee + "元");
        }
        else{
            // For a non-VIP the amount charged is recomputed from the listed prices. With 100 +
            // 50, openVip pays 150.
            fee = vipItem.annualFee + vipItem.deposit;
        }

        Button openVipButton = (Button)rootView.findViewById(R.id.open_vip_btn);
        openVipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openVip();
            }
        });
    }

    void openVip(){
        PayConfig payInfo = new PayConfig();
        payInfo.payMode = PayConfig.MODE_VIP;
        payInfo.amount = this.fee;
        payInfo.description = "开通" + vipItem.name;
        // The package id is passed as the payment's order id.
        payInfo.orderId = vipItem.id;
        BrowserOpener.startPay(getActivity(), null, payInfo, true);
    }
}
