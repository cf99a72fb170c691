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
import android.widget.TextView;

import com.telralor.game.GameApp;
import com.telralor.game.chongnengbase.ext_basic.NamePairsList;
import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.http.HttpRequest;
import com.telralor.game.dd.R;
import com.telralor.game.util.BrowserOpener;
import com.telralor.game.util.JsonFieldReader;
import com.telralor.game.master.net.HttpClient;
import com.telralor.game.roots.FragmentRoot;
import com.telralor.game.ui.main.ActionBarHelper;
import com.telralor.game.ui.main.SuperAutoComplete;
import com.telralor.game.ui.user.order.OrderDetail;
import com.telralor.game.ui.user.seller.saleensure.StudioMageFgt.StudioMember;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分派给工作室成员
 */
@SuppressLint("ValidFragment")
public class DistributeOrderToStudioMemberFgt extends FragmentRoot {
    View rootView;
    OrderDetail order;
    SuperAutoComplete memberInput;

    ArrayList<StudioMember> members = new ArrayList<StudioMember>();

    public DistributeOrderToStudioMemberFgt(OrderDetail orderDetail) {
        this.order = orderDetail;
    }

    @Override
    public View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.distribute_order_to_studiomember_fgt, container, false);

        setupToolbar();

        loadStudioMembers();

        return rootView;
    }

    void showOrderInfo() {
        TextView textOrderNo = (TextView) rootView.findViewById(R.id.order_no);
        textOrderNo.setText(order.orderNo);

        TextView textOrderDeal = (TextView) rootView.findViewById(R.id.order_deal_personal);
        if (order.dealPersonal != null && !order.dealPersonal.isEmpty()) {
            textOrderDeal.setText(order.dealPersonal);
        } else {
            textOrderDeal.setText("");
        }

        int count = members.size();
        if (count <= 0) {
            ToastUtil.show(getActivity(), "工作室中没有员工，请先添加！");
            return;
        }

        String items[] = new String[count];
        for (int i = 0; i < count; ++i) {
            StudioMember m = members.get(i);
            items[i] = m.nickname + "   " + m.displayId();
        }

        memberInput = (SuperAutoComplete) rootView.findViewById(R.id.studio_member_accid);
        memberInput.setShowAllListAlways(true);
        memberInput.setItems(items, null);
        memberInput.setText(items[0]);
        memberInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        Button buttonDistribute = (Button) rootView.findViewById(R.id.distribute_btn);
        buttonDistribute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                distributeOrder();
            }
        });
    }

    void loadStudioMembers() {
        showLoading(true, false);
        String url = HttpRequest.BASE_URL + "/mallvip/studio_member_list";
        GameApp.getHttpClient(getActivity()).request(url, null, null, true, new HttpClient.StringCallback() {

            @Override
            public void onSuccess(String response) {
                if (stopLoading()) {
                    parseMembers(response);
                }
            }

            @Override
            public void onFailure(int statusCode, String error) {
                stopLoading();
            }
        });
    }

    void parseMembers(String response) {
        try {
            members.clear();

            JSONObject jobjRoot = new JSONObject(response);
            if (!BrowserOpener.isSuccess(jobjRoot, null)) {
                showOrderInfo();
                return;
            }

            JSONArray items = jobjRoot.getJSONArray("items");
            int count = items.length();

            for (int i = 0; i < count; ++i) {
                JSONObject item = items.getJSONObject(i);

                int status = JsonFieldReader.getInt(item, "state");
                if (status != 2) {
                    continue;
                }

                StudioMember m = new StudioMember();
                m.uuid = JsonFieldReader.getString(item, "uuid");
                m.userId = JsonFieldReader.getString(item, "userid");
                m.studioUuid = JsonFieldReader.getString(item, "studio_uuid");
                m.nickname = JsonFieldReader.getString(item, "nickname");
                m.studioName = JsonFieldReader.getString(item, "studio_name");
                m.webName = JsonFieldReader.getString(item, "webname");

                members.add(m);
            }

            showOrderInfo();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    void setupToolbar() {
        ActionBarHelper actionBar = new ActionBarHelper(getActivity());
        actionBar.setup();
        actionBar.setTitle("分派给工作室员工");
        actionBar.setup(false);
    }

    @Override
    public void onPageResult(int resultCode) {
        setupToolbar();
    }

    void distributeOrder() {
        String text = memberInput.getText().toString();

        // 获取userid
        int pos = text.lastIndexOf(' ');
        String userId = text.substring(pos + 1);

        // 查找对应的成员
        StudioMember member = null;
        int count = members.size();
        for (int i = 0; i < count; ++i) {
            StudioMember candidate = members.get(i);
            if (candidate.userId.equals(userId)) {
                member = candidate;
                break;
            }
        }

        if (member != null) {
            showLoading(true, false);

            String url = HttpRequest.BASE_URL + "/studioMage/distribute_order";
            NamePairsList params = new NamePairsList();
            params.add("orderno", order.orderNo);
            params.add("memberuuid", member.uuid);
            GameApp.getHttpClient(getActivity()).request(url, params, true, new HttpClient.ResultCallback() {

                @Override
                public void onResult(int resultCode, String errorMessage) {
                    if (stopLoading()) {
                        if (resultCode != 1) {
                            ToastUtil.show(getActivity(), errorMessage);
                        } else {
                            ToastUtil.show(getActivity(), "");
                            getActivity().onBackPressed();
                        }
                    }
                }
            });
        }
    }
}
