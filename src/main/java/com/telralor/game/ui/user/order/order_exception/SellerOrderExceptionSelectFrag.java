/*
 * Shows a seller one grid of exception types for an order and either reports the type straight to
 * the server or opens a form to fill in. The caller sets the order with setOrder before the view
 * is built, because building the grid reads order.ddExceptionNew to fill the section header.
 * Tapping "password error" posts to add_password_error and leaves the page on success. Tapping
 * "price supplement" or "add time" opens SellerOrderExceptionHandler with one editable integer
 * field. The header shows the count of new exceptions and opens OrderExceptionHistory. When a
 * child page returns with result code 0, onRefresh reloads the counts from the server and redraws
 * the header.
 */
package com.telralor.game.ui.user.order.order_exception;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.net.ApiRequest;
import com.telralor.game.dd.R;
import com.telralor.game.util.BrowserOpener;
import com.telralor.game.util.FragmentNavigator;
import com.telralor.game.chongnengbase.JsonFields;
import com.telralor.game.master.RequestCallback;
import com.telralor.game.master.goods.PageCallback;
import com.telralor.game.roots.FragmentRoot;
import com.telralor.game.ui.adapter.ImageGridAdapter;
import com.telralor.game.ui.buy.ExternalInfoList.ExternalInfoItem;
import com.telralor.game.ui.main.ActionBarHelper;
import com.telralor.game.ui.main.LayoutBuilder;
import com.telralor.game.data.order.OrderInfo;
import com.telralor.game.ui.user.order_exception.OrderExceptionHistory;
import com.telralor.game.ui.user.order_exception.SellerOrderExceptionHandler;

import java.util.ArrayList;

import org.json.JSONObject;

public class SellerOrderExceptionSelectFrag extends FragmentRoot
{
    /**
     * Type codes that the grid dispatches on; 9 and 8 are also handed to
     * SellerOrderExceptionHandler through setExceptionInfo.
     */
    public static final int TYPE_PASSWORD_ERROR = 1;
    public static final int TYPE_PRICE_SUPPLEMENT = 9;
    public static final int TYPE_ADD_TIME = 8;

    View rootView;
    OrderInfo order;
    PageCallback callback = null;

    /**
     * exceptionTypes, iconResIds and labels are parallel arrays: index i of each describes grid
     * cell i, and the click handler uses the clicked position as that index. All three must keep
     * the same length and order.
     */
    int[] exceptionTypes = { TYPE_PASSWORD_ERROR, TYPE_PRICE_SUPPLEMENT, TYPE_ADD_TIME };
    int[] iconResIds = { R.drawable.order_exp_account, R.drawable.order_exp_addprice, R.drawable.order_exp_maintain };
    String[] labels = { "", "补分需要加价", "需要延长代练时间" };

    public void setOrder(OrderInfo order) {
        this.order = order;
    }

    public void setCallback(PageCallback callback) {
        this.callback = callback;
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = LayoutBuilder.inflateLayout(inflater);

        initTitleBar();

        initViews();
        initGrid();
        return rootView;
    }

    private void initTitleBar()
    {
        ActionBarHelper actionBar = new ActionBarHelper(getActivity());
        actionBar.init();
        actionBar.setRightButtonVisible(false);
        actionBar.setTitle("");
    }

    @Override
    public void onRefresh(int resultCode) {
        initTitleBar();

        if (resultCode  == 0) {
            loadExceptionCount();
        }
    }

    private void initViews() {
    }

    /**
     * Rewrites the header's right-hand text from order.ddExceptionNew. It runs once when the grid
     * is built and again after each successful count reload.
     */
    private void refreshExceptionCount() {
        TextView countView = LayoutBuilder.getSectionRightView(rootView, 0);

        // Text appears only when there are new exceptions. For example, ddExceptionNew = 3 gives
        // "3)", and 0 gives an empty string.
        String countText = order.ddExceptionNew > 0 ? "" + order.ddExceptionNew + ")" : "";
        countView.setText(Html.fromHtml("" + countText + ""));
        countView.setTextColor(getResources().getColor(R.color.lightblue));
        // setOnClickListener replaces any earlier listener, so repeated refreshes do not stack
        // click handlers.
        countView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openExceptionList();
            }
        });
    }

    private void initGrid() {
        // There is exactly one section, and every lookup below uses index 0.
        LayoutBuilder.setSectionCount(rootView, 1);

        TextView titleView = LayoutBuilder.getSectionTitleView(rootView, 0);
        titleView.setText("");

        refreshExceptionCount();

        ArrayList<ImageGridAdapter.ImageGridItem> gridItems = new ArrayList<ImageGridAdapter.ImageGridItem>();

        for (int i = 0; i < exceptionTypes.length; ++i)
        {
            ImageGridAdapter.ImageGridItem item = new ImageGridAdapter.ImageGridItem();
            item.title = labels[i];
            // Builds the image URI from the drawable resource id, so the adapter loads local icons
            // rather than remote images.
            item.uri = "drawable://" + iconResIds[i];

            gridItems.add(item);
        }

        final ImageGridAdapter adapter = new ImageGridAdapter(getActivity(), gridItems, ImageView.ScaleType.CENTER_INSIDE);
        GridView gridView = LayoutBuilder.getSectionGridView(rootView, 0);
        gridView.setAdapter(adapter);
        adapter.setStyle(2);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // Skips positions that have no backing item.
                if (adapter.getGridItem(position) == null) {
                    return;
                }

                // Password errors need no extra input and go straight to the server. The other two
                // types open a form first.
                if (exceptionTypes[position] == TYPE_PASSWORD_ERROR) {
                    submitPasswordError();
                }
                else if (exceptionTypes[position] == TYPE_PRICE_SUPPLEMENT || exceptionTypes[position] == TYPE_ADD_TIME) {
                    submitException(exceptionTypes[position], labels[position]);
                }
            }
        });
    }

    private void openExceptionList()
    {
        OrderExceptionHistory frag = new OrderExceptionHistory();
        frag.setOrder(this.order);

        FragmentNavigator.open(this, frag, 0, false);
    }

    /**
     * Builds the single input row for the handler page. Its key, "chajia" or "add_time",
     * identifies the value when the handler reads it back. Any type other than these two produces
     * an empty item list.
     */
    private void submitException(int type, String title)
    {
        SellerOrderExceptionHandler frag = new SellerOrderExceptionHandler();

        ArrayList<ExternalInfoItem> items = new ArrayList<ExternalInfoItem>();
        if (type == TYPE_PRICE_SUPPLEMENT) {
            ExternalInfoItem inputItem = new ExternalInfoItem();
            inputItem.editable = true;
            inputItem.key = "chajia";
            inputItem.title = "";
            inputItem.type = "int";
            inputItem.value = "";
            items.add(inputItem);
        }
        else if (type == TYPE_ADD_TIME) {
            ExternalInfoItem inputItem = new ExternalInfoItem();
            inputItem.editable = true;
            inputItem.key = "add_time";
            inputItem.title = "要求增加时间: ";
            inputItem.type = "int";
            inputItem.value = "";
            items.add(inputItem);
        }

        // The order, items and exception type are all set on the handler before it opens, so it
        // has everything it needs when shown.
        frag.setOrder(this.order);
        frag.setItems(items);
        frag.setExceptionInfo(type, title);

        FragmentNavigator.open(this, frag, 0, false);
    }

    void submitPasswordError()
    {
        // The loading indicator is cleared first thing in onResult, whatever the outcome.
        showLoading(true, false);

        String url = ApiRequest.baseUrl + "/Order_exception/add_password_error";
        ApiRequest request = new ApiRequest(url, 1);
        request.addParam("orderno", order.orderNo);
        request.send(new ApiRequest.ApiCallback() {
            @Override
            public boolean isActive() {
                return SellerOrderExceptionSelectFrag.this.isActive();
            }

            @Override
            public void onResult(Object tag, String requestUrl, JSONObject reply, boolean ok) {
                showLoading(false, false);

                // Equivalent to ok && isSuccess(reply). A transport failure and a server-side
                // rejection both fall through to the error toast.
                if (ok ? ApiRequest.isSuccess(reply) : ok) {
                    ToastUtil.show(getActivity(), "玩家密码错误已通知玩家，请耐心等待玩家处理");
                    // On success the page closes itself by simulating the back button.
                    getActivity().onBackPressed();
                }
                else {
                    // The error message comes from the reply or the URL, with an empty string as
                    // fallback.
                    String error = ApiRequest.getErrorMessage(reply, requestUrl, "");
                    ToastUtil.show(getActivity(), error);
                }
            }
        });
    }

    private void loadExceptionCount()
    {
        showLoading(true, false);

        String url = ApiRequest.baseUrl + "/Order_exception/get_exception_count";
        // Reads the current and new exception counts for this order and stores them back into the
        // shared OrderInfo object.
        ApiRequest request = new ApiRequest(url, -1);
        request.addParam("orderno", order.orderNo);
        request.send(new ApiRequest.ApiCallback() {

            @Override
            public boolean isActive() {
                // Forwards the fragment's own isActive() to the request.
                return SellerOrderExceptionSelectFrag.this.isActive();
            }

            @Override
            public void onResult(Object tag, String requestUrl, JSONObject reply, boolean ok) {
                showLoading(false, false);

                if (ok) {
                    // Each existing value is passed as the fallback, so the field keeps its value
                    // if the key is absent from the reply. Only the transport flag is checked
                    // here, not isSuccess.
                    order.ddExceptionCount = JsonFields.getInt(reply,"dd_exception_cnt", order.ddExceptionCount);
                    order.ddExceptionNew = JsonFields.getInt(reply, "dd_exception_new", order.ddExceptionNew);

                    refreshExceptionCount();
                }
            }
        });
    }

}
