/*
 * Shows the items offered for an order, fetched from /order/get_fuli, and lets the player claim
 * them through /order/add_fuli. onCreateContentView sets up the title bar and list, then
 * loadProfitList fills profitItems for orderNo, which ProfitAdapter renders. setOrderNo must be
 * called before the view is created, because the list request is sent from there. A "caipiao" row
 * gets a change button that opens DoubleBallFragment; onActivityResult keeps the returned numbers
 * in selectedBallNum and rebinds. submitFuli then sends those numbers, or the row's own text when
 * none were picked, and both a successful claim and an empty list end in the same customer service
 * dialog.
 */
package com.telralor.game.ui.help;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telralor.game.chongnengbase.JsonFields;
import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.dd.R;
import com.telralor.game.CommonFragmentActivity;
import com.telralor.game.roots.FragmentRoot;
import com.telralor.game.ui.main.ActionBarHelper;
import com.telralor.game.net.ApiRequest;
import com.telralor.game.ui.common.ConfirmDialog;
import com.telralor.game.ui.component.WrapContentLinearLayoutManager;
import com.telralor.game.ui.order.buyer.MyOrderCentreFragment;
import com.telralor.game.ui.user.CustomerServicerFragment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OneToOneProfitFragment extends FragmentRoot {

    /**
     * Used by the change button when it starts DoubleBallFragment, and matched in onActivityResult
     * to pick out that answer.
     */
    public static final int REQUEST_SELECT_BALL = 10;

    public static String KEY_PROFIT_FRAGMENT = "OneToOneProfitFragment_Key";

    private View rootView;

    /**
     * Cleared at the start of each load and appended to by its callback; ProfitAdapter reads it
     * directly, so a change shows only after notifyDataSetChanged.
     */
    private List<ProfitItem> profitItems = new ArrayList<>();
    private ProfitAdapter profitAdapter;

    /**
     * Sent as "orderno" by both requests; null unless setOrderNo ran before loading.
     */
    private String orderNo;


    /**
     * Passed to DoubleBallFragment as the value of both of its result extras.
     */
    public static final String KEY_SELECT_BALL_NUM = "SelectBallNum_Key";
    /**
     * Null until a RESULT_OK answer carries the result extra. Once set, it takes priority over
     * originalBallNum both in the row's text and in submitFuli.
     */
    private String selectedBallNum;
    /**
     * Captured from the "caipiao" row each time that row is bound, and used by submitFuli when
     * nothing was picked.
     */
    private String originalBallNum;


    @Override
    protected View onCreateContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_one_to_one_profit, container, false);

        initTitleBar();
        initRecyclerView();

        // Runs after initRecyclerView, so the callback finds profitAdapter already set and can
        // notify it.
        loadProfitList();
        return rootView;
    }

    private void initRecyclerView() {
        RecyclerView mRvProfit = (RecyclerView) rootView.findViewById(R.id.mRvProfit);
        mRvProfit.setLayoutManager(new WrapContentLinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        mRvProfit.setFocusable(false);
        profitAdapter = new ProfitAdapter();
        mRvProfit.setAdapter(profitAdapter);

        View tvGain = rootView.findViewById(R.id.tv_gain);
        tvGain.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                submitFuli();
            }
        });
    }

    private void loadProfitList() {
        // Cleared before sending, so the callback only ever appends to an empty list.
        profitItems.clear();

        String url = String.format("%s/order/get_fuli", ApiRequest.baseUrl);
        ApiRequest requestor = new ApiRequest(url, 1);
        requestor.addParam("orderno", orderNo);
        requestor.send(new ApiRequest.ApiCallback() {
            @Override
            public boolean isActive() {
                return OneToOneProfitFragment.this.isActive();
            }

            @Override
            public void onResult(Object caller, String url, JSONObject response, boolean success) {
                if (success) {
                    try {
                        // If the response has no "items" key, get throws JSONException. That is
                        // caught below, the list stays empty, and the customer service dialog
                        // opens.
                        JSONArray array = (JSONArray) response.get("items");
                        if (array != null && array.length() > 0) {
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject msgObj = array.getJSONObject(i);
                                ProfitItem profitItem = new ProfitItem();
                                profitItem.type = JsonFields.getString(msgObj, "type");
                                profitItem.message = JsonFields.getString(msgObj, "msg");
                                profitItem.subMessage = JsonFields.getString(msgObj, "msg2");

                                profitItems.add(profitItem);
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Notifies on failure too, so the list is refreshed whatever the outcome.
                if (profitAdapter != null) {
                    profitAdapter.notifyDataSetChanged();
                }

                //一个选项都没有时， 弹出客服选项
                if (profitItems.size() == 0) {
                    // An empty list opens this dialog, whether the request failed, returned no
                    // items or could not be parsed.
                    showCustomerServiceDialog();
                }
            }
        });
    }

    private void initTitleBar() {
        ActionBarHelper titleBar = new ActionBarHelper(getActivity());
        titleBar.setTitle("您的福利");
        titleBar.setLeftButton(R.drawable.common_title_back_normal, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes the whole host activity, not only this fragment.
                getActivity().finish();
            }
        });
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    @Override
    public void onRefresh(int id) {

    }

    /**
     * Sends orderNo and the chosen numbers. On success it shows the success toast and the customer
     * service dialog; on failure it shows the server's message, or the generic error text when
     * there is none.
     */
    private void submitFuli() {

        String url = String.format("%s/order/add_fuli", ApiRequest.baseUrl);
        ApiRequest requestor = new ApiRequest(url, 1);
        requestor.addParam("orderno", orderNo);

        // TextUtils.isEmpty treats null and "" alike, so an empty pick also falls back to
        // originalBallNum. If no "caipiao" row was ever bound, that fallback is still null.
        if (TextUtils.isEmpty(selectedBallNum)) {
            requestor.addParam("caipiao", originalBallNum);
        } else {
            requestor.addParam("caipiao", selectedBallNum);
        }

        requestor.send(new ApiRequest.ApiCallback() {
            @Override
            public boolean isActive() {
                return OneToOneProfitFragment.this.isActive();
            }

            @Override
            public void onResult(Object caller, String url, JSONObject response, boolean success) {
                if (success) {
                    ApiRequest.getErrorMessage(response, url, "领取成功");
                    ToastUtil.show(getContext(), "领取成功");

                    showCustomerServiceDialog();
                } else {
                    String message = ApiRequest.getErrorMessage(response, url, "未知错误");
                    ToastUtil.show(getContext(), message);
                }
            }
        });
    }

    /**
     * Chooses the message by local hour. At 08:30 (hour 8, below 9) or 19:05 (hour 19, above 18)
     * it shows the waiting text. Any hour from 9 through 18, for example 18:59, gets the
     * within-one-hour text.
     */
    private void showCustomerServiceDialog() {
        Calendar calendar = Calendar.getInstance();
        int hours = calendar.get(Calendar.HOUR_OF_DAY);

        String msg;
        if (hours < 9 || hours > 18) {
            msg = "等待打手接单";
        } else {
            msg = "打手将在1小时内接单";
        }

        // Cancel opens the customer service page, and confirm opens the order centre on its
        // waiting tab. Both start a new activity and leave this one open.
        ConfirmDialog dialog = new ConfirmDialog(getContext(), msg, new ConfirmDialog.ConfirmDialogListener() {
            @Override
            public void onCancel() {
                Intent intent = CommonFragmentActivity.createIntent(getActivity(), CustomerServicerFragment.class.getName());
                startActivity(intent);
            }

            @Override
            public void onConfirm() {
                Intent intent = CommonFragmentActivity.createIntent(getActivity(), MyOrderCentreFragment.class.getName());
                intent.putExtra(MyOrderCentreFragment.EXTRA_TAB, MyOrderCentreFragment.TAB_WAITING);
                startActivity(intent);

            }
        });
        dialog.show(getView());
    }


    /**
     * Single view type; every row uses list_item_my_profit_list and is bound from profitItems by
     * position.
     */
    class ProfitAdapter extends RecyclerView.Adapter {
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            bindItem((ProfitViewHolder) viewHolder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemViewHolder(parent, viewType);
        }

        @Override
        public int getItemCount() {
            // The null check keeps the count at 0 rather than throwing.
            return profitItems == null ? 0 : profitItems.size();
        }

        public ProfitViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_my_profit_list, parent, false);
            return new ProfitViewHolder(itemView);
        }

        public void bindItem(ProfitViewHolder viewHolder, int position) {
            final ProfitItem item = profitItems.get(position);
            String msg = item.message;
            String msgContent = item.subMessage;

            viewHolder.tvMsg.setText(msg);
            viewHolder.tvMsgContent.setText(msgContent);

            // Only a row whose type is exactly "caipiao" shows the change button and name label.
            // Every other row hides them with GONE, which is needed because holders are reused and
            // could still show them from an earlier bind.
            if (item.type.equals("caipiao")) {
                viewHolder.tvChange.setVisibility(View.VISIBLE);
                viewHolder.tvName.setVisibility(View.VISIBLE);

                // Read after setText(msg), so this is always the item's own message and never the
                // selected numbers. Rebinding after a pick therefore still keeps the original
                // value for the fallback.
                originalBallNum = viewHolder.tvMsg.getText().toString();

                // Shows the picked numbers instead of the server text once a pick exists, on every
                // later bind.
                if (selectedBallNum != null) {
                    viewHolder.tvMsg.setText(selectedBallNum);
                } else {
                    viewHolder.tvMsg.setText(originalBallNum);
                }

                viewHolder.tvChange.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = CommonFragmentActivity.createIntent(getActivity(), DoubleBallFragment.class.getName());
                        // Both extras are given the same key string.
                        intent.putExtra(DoubleBallFragment.EXTRA_RESULT, KEY_SELECT_BALL_NUM);
                        intent.putExtra(DoubleBallFragment.EXTRA_RED_RESULT, KEY_SELECT_BALL_NUM);

                        // Started from the fragment, so the answer comes back to this fragment's
                        // onActivityResult with REQUEST_SELECT_BALL.
                        startActivityForResult(intent, REQUEST_SELECT_BALL);
                    }
                });
            } else {
                viewHolder.tvChange.setVisibility(View.GONE);
                viewHolder.tvName.setVisibility(View.GONE);
            }
        }


    }

    /**
     * Looks up the four row views once, when the row is inflated.
     */
    class ProfitViewHolder extends RecyclerView.ViewHolder {
        private final TextView tvMsg;
        private final TextView tvMsgContent;
        private final TextView tvChange;
        private final TextView tvName;

        public ProfitViewHolder(View itemView) {
            super(itemView);

            tvMsg = (TextView) itemView.findViewById(R.id.tv_msg);
            tvMsgContent = (TextView) itemView.findViewById(R.id.tv_msgContent);
            tvChange = (TextView) itemView.findViewById(R.id.tv_change);
            tvName = (TextView) itemView.findViewById(R.id.tv_name);
        }
    }

    /**
     * One parsed row. Fields start as "" until the load assigns the values from the JSON.
     */
    class ProfitItem {
        private String type = "";
        private String message = "";
        private String subMessage = "";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A null intent is ignored for every request code, even when the result code is RESULT_OK.
        if (data == null) {
            return;
        }

        switch (requestCode) {

            case REQUEST_SELECT_BALL:
                // A cancelled or failed pick keeps any earlier selection.
                if (resultCode != Activity.RESULT_OK) {
                    return;
                }

                // A missing extra makes this null, which clears an earlier pick; the row then
                // reverts only when it is next bound, because notifying below runs only for a
                // non-null value.
                selectedBallNum = data.getStringExtra(DoubleBallFragment.EXTRA_RESULT);
                data.getStringExtra(DoubleBallFragment.EXTRA_RED_RESULT);

                if (selectedBallNum != null) {
                    profitAdapter.notifyDataSetChanged();
                }

                break;
        }
    }
}
