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
import com.telralor.game.http.HttpRequest;
import com.telralor.game.dd.R;
import com.telralor.game.util.BrowserOpener;
import com.telralor.game.util.FragmentNavigator;
import com.telralor.game.util.JsonFieldReader;
import com.telralor.game.master.RequestCallback;
import com.telralor.game.master.page.PageCallback;
import com.telralor.game.roots.FragmentRoot;
import com.telralor.game.ui.adapter.GridImageAdapter;
import com.telralor.game.ui.buy.FormFields.ExceptionItem;
import com.telralor.game.ui.main.ActionBarHelper;
import com.telralor.game.ui.main.ViewFinder;
import com.telralor.game.ui.user.order.OrderDetail;

import java.util.ArrayList;

import org.json.JSONObject;

public class SellerOrderExceptionSelectFrag extends FragmentRoot
{
    public static final int TYPE_PASSWORD_ERROR = 1;
    public static final int TYPE_PRICE_SUPPLEMENT = 9;
    public static final int TYPE_ADD_TIME = 8;

    View rootView;
    OrderDetail order;
    PageCallback callback = null;

    int[] exceptionTypes = { TYPE_PASSWORD_ERROR, TYPE_PRICE_SUPPLEMENT, TYPE_ADD_TIME };
    int[] iconResIds = { R.drawable.order_exp_account, R.drawable.order_exp_addprice, R.drawable.order_exp_maintain };
    String[] labels = { "", "补分需要加价", "需要延长代练时间" };

    public void setOrder(OrderDetail order) {
        this.order = order;
    }

    public void setCallback(PageCallback callback) {
        this.callback = callback;
    }

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = ViewFinder.inflate(inflater);

        showLoadingDialog();

        initViews();
        initGrid();
        return rootView;
    }

    private void showLoadingDialog()
    {
        ActionBarHelper actionBar = new ActionBarHelper(getActivity());
        actionBar.setup();
        actionBar.setup(false);
        actionBar.setTitle("");
    }

    @Override
    public void onPageResult(int resultCode) {
        showLoadingDialog();

        if (resultCode  == 0) {
            loadExceptionCount();
        }
    }

    private void initViews() {
    }

    private void refreshExceptionCount() {
        TextView orderExceptionCount = ViewFinder.getLinkText(rootView, 0);

        String tmp = order.newExceptionCount > 0 ? "" + order.newExceptionCount + ")" : "";
        orderExceptionCount.setText(Html.fromHtml("" + tmp + ""));
        orderExceptionCount.setTextColor(getResources().getColor(R.color.lightblue));
        orderExceptionCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openExceptionList();
            }
        });
    }

    private void initGrid() {
        ViewFinder.setupSection(rootView, 1);

        TextView notice = ViewFinder.getNoticeText(rootView, 0);
        notice.setText("");

        refreshExceptionCount();

        ArrayList<GridImageAdapter.GridItem> dataList = new ArrayList<GridImageAdapter.GridItem>();

        for (int i = 0; i < exceptionTypes.length; ++i)
        {
            GridImageAdapter.GridItem item = new GridImageAdapter.GridItem();
            item.text = labels[i];
            item.imageUrl = "drawable://" + iconResIds[i];

            dataList.add(item);
        }

        final GridImageAdapter adapter = new GridImageAdapter(getActivity(), dataList, ImageView.ScaleType.CENTER_INSIDE);
        GridView gridView = ViewFinder.getGridView(rootView, 0);
        gridView.setAdapter(adapter);
        adapter.setMode(2);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                if (adapter.getGridItem(position) == null) {
                    return;
                }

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
        OrderExceptionListFrag frag = new OrderExceptionListFrag();
        frag.setOrder(this.order);

        FragmentNavigator.open(this, frag, 0, false);
    }

    private void submitException(int type, String title)
    {
        SellerOrderExceptionHandler frag = new SellerOrderExceptionHandler();

        ArrayList<ExceptionItem> items = new ArrayList<ExceptionItem>();
        if (type == TYPE_PRICE_SUPPLEMENT) {
            ExceptionItem item1 = new ExceptionItem();
            item1.editable = true;
            item1.key = "chajia";
            item1.label = "";
            item1.valueType = "int";
            item1.value = "";
            items.add(item1);
        }
        else if (type == TYPE_ADD_TIME) {
            ExceptionItem item1 = new ExceptionItem();
            item1.editable = true;
            item1.key = "add_time";
            item1.label = "要求增加时间: ";
            item1.valueType = "int";
            item1.value = "";
            items.add(item1);
        }

        frag.setOrder(this.order);
        frag.setItems(items);
        frag.setType(type, title);

        FragmentNavigator.open(this, frag, 0, false);
    }

    void submitPasswordError()
    {
        showLoading(true, false);

        String url = HttpRequest.BASE_URL + "/Order_exception/add_password_error";
        HttpRequest request = new HttpRequest(url, 1);
        request.addParam("orderno", order.orderNo);
        request.send(new RequestCallback() {
            @Override
            public boolean isHostAlive() {
                return SellerOrderExceptionSelectFrag.this.isAlive();
            }

            @Override
            public void onResult(Object tag, String content, boolean nocache) {
                showLoading(false, false);

                if (nocache ? BrowserOpener.isSuccess((JSONObject)null, content) : nocache) {
                    ToastUtil.show(getActivity(), "玩家密码错误已通知玩家，请耐心等待玩家处理");
                    getActivity().onBackPressed();
                }
                else {
                    String error = BrowserOpener.getMessage((JSONObject)null, content, "");
                    ToastUtil.show(getActivity(), error);
                }
            }
        });
    }

    private void loadExceptionCount()
    {
        showLoading(true, false);

        String url = HttpRequest.BASE_URL + "/Order_exception/get_exception_count";
        HttpRequest request = new HttpRequest(url, -1);
        request.addParam("orderno", order.orderNo);
        request.send(new HttpRequest.HttpCallback() {

            @Override
            public boolean isHostAlive() {
                return SellerOrderExceptionSelectFrag.this.isAlive();
            }

            @Override
            public void onResult(Object tag, String content, JSONObject jo, boolean nocache) {
                showLoading(false, false);

                if (nocache) {
                    order.exceptionCount = JsonFieldReader.optInt(jo,"dd_exception_cnt", order.exceptionCount);
                    order.newExceptionCount = JsonFieldReader.optInt(jo, "dd_exception_new", order.newExceptionCount);

                    refreshExceptionCount();
                }
            }
        });
    }

}
