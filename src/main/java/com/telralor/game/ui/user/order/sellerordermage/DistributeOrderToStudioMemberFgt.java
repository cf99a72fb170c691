/*
 * Lets a studio owner assign an order to one of the studio's members. On creation it fetches the
 * member list, keeps only entries whose state is 2, and then fills the screen with the order
 * number, the current handler's name and a drop-down of members with the first one preselected.
 * The distribute button reads the chosen text, takes the account id after the last space, finds
 * the matching member and posts the order number with that member's uuid. The order comes in
 * through the constructor and is only read.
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
import android.widget.TextView;

import com.telralor.game.GameApp;
import com.telralor.game.chongnengbase.ext_basic.NamePairsList;
import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.dd.R;
import com.telralor.game.chongnengbase.JsonFields;
import com.telralor.game.data.order.OrderInfo;
import com.telralor.game.net.ApiRequest;
import com.telralor.game.master.net.HttpClient;
import com.telralor.game.roots.FragmentRoot;
import com.telralor.game.ui.main.ActionBarHelper;
import com.telralor.game.ui.main.SuperAutoComplete;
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
    OrderInfo order;
    SuperAutoComplete memberInput;

    /**
     * Filled by parseMembers and read by both showOrderInfo and distributeOrder to map the chosen
     * text back to a member.
     */
    ArrayList<StudioMember> members = new ArrayList<StudioMember>();

    public DistributeOrderToStudioMemberFgt(OrderInfo orderInfo) {
        this.order = orderInfo;
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.distribute_order_to_studiomember_fgt, container, false);

        setupToolbar();

        loadStudioMembers();

        return rootView;
    }

    /**
     * Runs only after a member-list reply has been handled, whether or not the reply was a
     * success, so the order fields are always filled.
     */
    void showOrderInfo() {
        TextView textOrderNo = (TextView) rootView.findViewById(R.id.order_no);
        textOrderNo.setText(order.orderNo);

        TextView textOrderDeal = (TextView) rootView.findViewById(R.id.order_deal_personal);
        if (order.dealPersonName != null && !order.dealPersonName.isEmpty()) {
            textOrderDeal.setText(order.dealPersonName);
        } else {
            textOrderDeal.setText("");
        }

        int count = members.size();
        // With no members it shows a toast and returns early. The drop-down and the distribute
        // button are then never set up, and memberInput stays null.
        if (count <= 0) {
            ToastUtil.show(getActivity(), "工作室中没有员工，请先添加！");
            return;
        }

        String items[] = new String[count];
        for (int i = 0; i < count; ++i) {
            StudioMember m = members.get(i);
            // Each entry is nickname, three spaces, then the account text. distributeOrder relies
            // on the account id being the final space-separated token.
            items[i] = m.nickname + "   " + m.getAccountText();
        }

        memberInput = (SuperAutoComplete) rootView.findViewById(R.id.studio_member_accid);
        memberInput.setShowAllListAlways(true);
        memberInput.setItems(items, null);
        // Preselects the first member so the button has a valid choice without any user input.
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
        String url = ApiRequest.baseUrl + "/mallvip/studio_member_list";
        GameApp.getHttpClient(getActivity()).request(url, null, null, true, new HttpClient.StringCallback() {

            @Override
            public void onSuccess(String response) {
                // Parsing happens only when hideLoading() returns true. A failure only clears the
                // loading state, so the form is never shown.
                if (hideLoading()) {
                    parseMembers(response);
                }
            }

            @Override
            public void onFailure(int statusCode, String error) {
                hideLoading();
            }
        });
    }

    void parseMembers(String response) {
        try {
            // Clearing first keeps a second load from duplicating members.
            members.clear();

            JSONObject reply = new JSONObject(response);
            // A non-success reply still calls showOrderInfo with the empty list, which leads to
            // the no-members toast.
            if (!ApiRequest.isSuccess(reply, null)) {
                showOrderInfo();
                return;
            }

            JSONArray items = reply.getJSONArray("items");
            int count = items.length();

            for (int i = 0; i < count; ++i) {
                JSONObject item = items.getJSONObject(i);

                int status = JsonFields.getInt(item, "state");
                // Only state 2 members can be chosen. Every other entry is skipped.
                if (status != 2) {
                    continue;
                }

                StudioMember m = new StudioMember();
                m.uuid = JsonFields.getString(item, "uuid");
                m.userId = JsonFields.getString(item, "userid");
                m.studioUuid = JsonFields.getString(item, "studio_uuid");
                m.nickname = JsonFields.getString(item, "nickname");
                m.studioName = JsonFields.getString(item, "studio_name");
                m.webName = JsonFields.getString(item, "webname");

                members.add(m);
            }

            showOrderInfo();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    void setupToolbar() {
        ActionBarHelper actionBar = new ActionBarHelper(getActivity());
        actionBar.init();
        actionBar.setTitle("分派给工作室员工");
        actionBar.setRightButtonVisible(false);
    }

    @Override
    public void onRefresh(int resultCode) {
        setupToolbar();
    }

    void distributeOrder() {
        // For example, "Tom   1001" gives pos at the last space and userId "1001". Text with no
        // space gives pos -1 and uses the whole string.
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

        // If the text matches no member's userId, for instance because it was hand-edited, nothing
        // is sent and no message is shown.
        if (member != null) {
            showLoading(true, false);

            String url = ApiRequest.baseUrl + "/studioMage/distribute_order";
            NamePairsList params = new NamePairsList();
            params.add("orderno", order.orderNo);
            // The server receives the member's uuid, not the userId that was used for matching.
            params.add("memberuuid", member.uuid);
            GameApp.getHttpClient(getActivity()).post(url, params, true, new HttpClient.ResultCallback() {

                @Override
                public void onResult(int resultCode, String errorMessage) {
                    if (hideLoading()) {
                        // Result code 1 means success, which shows a toast and closes the page.
                        // Any other code shows the returned error message.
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
