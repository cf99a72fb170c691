/*
 * Shows a buyer's view of one order and drives the actions the buyer can take on it. After
 * setOrder supplies the order, view creation picks a layout by sale type, builds the title bar and
 * starts loadDetail, which posts the order number to the detail endpoint. The reply is parsed into
 * the shared order object and bound into the section for its sale type; for DD orders only, the
 * exception counts are then fetched before the picture is loaded and the bottom bars are rebuilt.
 * The bottom bar shows either the price-adjust accept/decline bar or buttons that depend on the
 * order state, each wired to a small static listener class holding this fragment. Actions that
 * change the order on the server reload the detail with loadDetail(true), which skips the picture.
 */
package com.telralor.game.ui.user.player;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telralor.game.GameApp;
import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.buyer.PayConfig;
import com.telralor.game.chongnengbase.JsonFields;
import com.telralor.game.core.AdjustPriceRequest;
import com.telralor.game.core.order.deposit.DepositType;
import com.telralor.game.core.picture.PictureLoader;
import com.telralor.game.core.product.ProductInfo;
import com.telralor.game.core.trade.TradeTypeFormatter;
import com.telralor.game.data.order.OrderInfo;
import com.telralor.game.master.game.category.GameCategory;
import com.telralor.game.master.net.HttpClient;
import com.telralor.game.net.ApiRequest;
import com.telralor.game.dd.R;
import com.telralor.game.roots.FragmentRoot;
import com.telralor.game.ui.common.ConfirmDialog;
import com.telralor.game.ui.common.view.LoadingImageView;
import com.telralor.game.ui.main.ActionBarHelper;
import com.telralor.game.ui.user.order.PlayerOrderListFgt;
import com.telralor.game.ui.user.order_exception.OrderExceptionHistory;
import com.telralor.game.ui.user.seller.SellerEntrustTradeFgt;
import com.telralor.game.util.BrowserOpener;
import com.telralor.game.util.FragmentNavigator;
import com.telralor.game.utils.IntParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.log4j.Logger;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one OrderInfo that each detail reply updates in place; every binder, listener and request
 * in this class reads that same object.
 */
public class PlayerOrderDetailFgt extends FragmentRoot {
    private static final Logger logger = Logger.getLogger(PlayerOrderDetailFgt.class);
    /**
     * Inflated once in onCreateContentView; most view lookups go through it, including the bottom
     * buttons and the amount label written by bindPriceFields.
     */
    View rootView;
    /**
     * List fragment refreshed after a payment result or a deletion closes this screen; may be
     * null, and each use checks for that.
     */
    PlayerOrderListFgt orderListFgt;
    /**
     * Filled by order.parseJson on each detail reply and read by every bind and action method.
     */
    OrderInfo order;
    /**
     * Null when the inflated layout has no pic_view; loadPicture then skips straight to hiding the
     * loading indicator.
     */
    LoadingImageView picView;
    /**
     * Parent of the adjust-info, accept and operator bars that updateBottomBars toggles.
     */
    LinearLayout controlBar;

    /**
     * Set true when the buyer opens the receipt confirmation; onRefresh(0) then leaves the screen
     * instead of rebuilding the title bar.
     */
    boolean isBackToList = false;
    boolean isLoading = false;

    /**
     * Filled only for DD orders by the exception-count request and read for the label of the
     * exception-history button. Keeps its previous value when that request fails or its reply is
     * not valid JSON.
     */
    int totalExceptionCount = 0;
    int newExceptionCount = 0;
    /**
     * Created lazily on the first load whose state is 99 or 100 and kept across reloads;
     * updateBottomBars calls its updateButtons whenever it exists.
     */
    RefundInfoHelper countdownHelper;

    public PlayerOrderDetailFgt() {
        super(logger);
    }

    /**
     * Must be called before the fragment's view is created, because onCreateContentView reads
     * order.saleType and order.state straight away.
     */
    public void setOrder(PlayerOrderListFgt orderListFgt, OrderInfo order) {
        this.orderListFgt = orderListFgt;
        this.order = order;
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // DD and CDKey orders get their own layouts; every other sale type, SaleType_Normal
        // included, falls through to the wp layout.
        if (order.saleType == GameCategory.SaleType.SaleType_DD){
            rootView = inflater.inflate(R.layout.player_dd_order_detail_fgt, container, false);
        }
        else if (order.saleType == GameCategory.SaleType.SaleType_CDKey) {
            rootView = inflater.inflate(R.layout.player_cdkey_order_detail_fgt, container, false);
        }
        else {
            rootView = inflater.inflate(R.layout.player_wp_order_detail_fgt, container, false);
        }

        // Order matters: bindViews must find picView before setupPicView attaches it, and the
        // asynchronous reply to loadDetail needs rootView and controlBar already set. The first
        // load passes false so the picture is fetched.
        initTitleBar();
        bindViews();
        setupPicView();
        loadDetail(false);

        return rootView;
    }

    private void bindViews() {
        View v;

        v = rootView.findViewById(R.id.pic_view);
        if (v != null) {
            picView = (LoadingImageView)v;
        }

        // Cast without a null check; updateBottomBars and the show methods rely on the inflated
        // layout providing order_control_ll.
        controlBar = (LinearLayout) rootView.findViewById(R.id.order_control_ll);
    }

    void initTitleBar() {
        // A new helper is built on every call, so onRefresh can call this method again to redo the
        // title and the right button.
        ActionBarHelper titleBar = new ActionBarHelper(getActivity());
        titleBar.init();

        // The title follows the order state at the time of the call; a state without a branch here
        // gets no title from this method.
        if(order.state == OrderInfo.STATE_UNPAID) {
            titleBar.setTitle("待付款订单");
        } else if(order.state == OrderInfo.STATE_PAID) {
            titleBar.setTitle("待收货订单");
        } else if(order.state == OrderInfo.STATE_IN_PROGRESS) {
            titleBar.setTitle("待确认订单");
        } else if(order.state == OrderInfo.STATE_COMPLETED) {
            titleBar.setTitle("已完成订单");
        } else if(order.state == 99) {
            titleBar.setTitle("申请退款订单");
        }


        // The items come from the current order and are captured by OrderMoreCallback, so they
        // stay as they are until initTitleBar runs again. An empty list hides the right button.
        List<String> menuItems = OrderMoreMenu.getMenuItems(order);
        if (menuItems.size() > 0) {
            titleBar.setRightButton(R.drawable.order_more, new OrderMoreCallback(this, menuItems));
        }
        else {
            titleBar.setRightButtonVisible(false);
        }
    }

    void loadDetail(boolean skipPicture) {
        // Turns the loading indicator on. It is turned off later by refreshDetail, by loadPicture
        // or its callback, or by OrderDetailCallback.onFailure.
        showLoading(true, false);

        String url = ApiRequest.baseUrl + "/mall/index.php/order/detail";
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // Only the order number is sent; everything else on screen comes from the reply.
        params.add(new BasicNameValuePair("orderno", order.orderNo));

        // OrderDetailCallback binds the reply and then moves on to the exception-count step,
        // carrying skipPicture along.
        GameApp.getHttpClient(getActivity()).request(url, null, params, true, new OrderDetailCallback(this, skipPicture));
    }

    private void refreshDetail(boolean skipPicture) {
        // Either path ends the loading indicator: directly here when the picture is skipped, or
        // through loadPicture.
        if(!skipPicture) {
            loadPicture();
        } else {
            showLoading(false, false);
        }

        // Bottom bars are rebuilt last, after the exception count is known, because the DD
        // exception button shows totalExceptionCount.
        updateBottomBars();
    }

    private void loadExceptionCountThenDetail(boolean skipPicture) {
        // Only DD orders have exception counts; other sale types go straight to refreshDetail
        // without a request.
        if (order.saleType != GameCategory.SaleType.SaleType_DD) {
            refreshDetail(skipPicture);
            return;
        }

        String url = ApiRequest.baseUrl + "/mall/index.php/Order_exception/get_new_exception_count";
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("orderno", order.orderNo));
        // ExceptionCountCallback calls refreshDetail on both success and failure, so the screen
        // still finishes loading when the count request fails.
        GameApp.getHttpClient(getActivity()).request(url, null, params, true, new ExceptionCountCallback(this, skipPicture));
    }

    private void parseExceptionCounts(String msg) {

        try {
            JSONObject json = new JSONObject(msg);
            // Missing keys default to 0; for example, a reply holding only total_count 2 gives a
            // total of 2 and a new count of 0.
            totalExceptionCount = JsonFields.getInt(json, "total_count", 0);
            newExceptionCount = JsonFields.getInt(json, "new_count", 0);
        } catch (JSONException e) {
            // On malformed JSON both counts keep whatever they held before, which may come from an
            // earlier load.
            e.printStackTrace();
        }
    }

    private void loadPicture() {
        // Layouts without pic_view skip the picture load and only hide the loading indicator.
        boolean hasPicView = picView != null;
        if (!hasPicView) {
            showLoading(false, false);
            return;
        }

        // PictureLoadCallback hides the loading indicator and puts the loaded URIs into picView.
        PictureLoader.load(order.imageUrl, new PictureLoadCallback(this));
    }

    void showLoadError(String errMsg) {
        // An empty message, which every local failure passes, gives the generic toast; otherwise
        // the server text is appended to the prefix.
        if(errMsg.length() > 0) {
            ToastUtil.show(getActivity(), "订单详情获取失败:" + errMsg);
        } else {
            ToastUtil.show(getActivity(), "订单详情获取失败!");
        }
    }

    void onOrderLoaded(final String msg){
        try {
            JSONObject json = new JSONObject(msg);

            // A reply that fails ApiRequest.isSuccess shows the server's msg field and returns
            // before parseJson runs.
            if(!ApiRequest.isSuccess(json, msg)) {
                String errMsg = JsonFields.getString(json, "msg", "");
                this.showLoadError(errMsg);
                return;
            }

            // parseJson updates the shared order in place. A false result aborts the binding, but
            // OrderDetailCallback still goes on to rebuild the bottom bars from the order as it
            // now stands.
            if(!order.parseJson(json)) {
                // 显示数据错误.
                this.showLoadError("");
                return;
            }

            // One section is bound for each of the three sale types; a sale type that matches none
            // of them binds no section.
            if (order.saleType == GameCategory.SaleType.SaleType_Normal) {
                this.bindNormalDetail(json);
            } else if (order.saleType == GameCategory.SaleType.SaleType_DD) {
                this.bindDdDetail(json);
            } else if (order.saleType == GameCategory.SaleType.SaleType_CDKey){
                this.bindCdKeyDetail(json);
            }

            // For states 99 and 100 the helper is made once and rebound on each load;
            // HelperCallback reloads the detail when it reports success.
            if (order.state == 99 || order.state == 100) {
                if(countdownHelper == null) {
                    countdownHelper = new RefundInfoHelper(1, PlayerOrderDetailFgt.this, rootView, order, new HelperCallback(this));
                }

                countdownHelper.bind();
            }

        } catch (JSONException e) {
            e.printStackTrace();
            this.showLoadError("");
        } catch (Exception e) {
            e.printStackTrace();
            this.showLoadError("");
        }
    }


    // 价格、服务费、差价、总金额 bind
    private void bindPriceFields(final View view, JSONObject detailData){
        // Price and fees default to "0" when missing from the reply. Writes into the given section
        // view and also into rootView's order_prices_tv.
        String priceText = JsonFields.getString(detailData, "price", "0");
        TextView tv = (TextView) view.findViewById(R.id.orderdetail_buy_price);
        tv.setText(priceText + "元");

        String fees = JsonFields.getString(detailData, "buyer_fees", "0");
        // The fee row is hidden when IntParser.toFloat gives 0 for the fee text; otherwise it
        // shows a plus sign before the fee, formatted with flag false.
        if (IntParser.toFloat(fees) == 0) {
            view.findViewById(R.id.orderdetail_service_fee_ll).setVisibility(View.GONE);
        }
        else {
            view.findViewById(R.id.orderdetail_service_fee_ll).setVisibility(View.VISIBLE);
            tv = (TextView) view.findViewById(R.id.orderdetail_service_fee);
            tv.setText("+" + IntParser.format(fees, false) + "元");
        }

        String text = "";

        View adjustView = view.findViewById(R.id.orderdetail_adjust_money_ll);// 差价/优惠金额

        // An addition needs adjustType 1 with adjustState 1. adjustType 2 shows as a deduction
        // whatever its state. Any other combination, type 1 with state 0 included, hides the row.
        if (order.adjustType == 1 && order.adjustState == 1) {
            adjustView.setVisibility(View.VISIBLE);
            TextView adjustDescView = null;
            adjustDescView = (TextView) adjustView.findViewById(R.id.orderdetail_adjust_money_des);

            text = "补差价";
            adjustDescView.setText(text);
            tv = (TextView) adjustView.findViewById(R.id.orderdetail_adjust_money);
            tv.setText("+" + IntParser.format(order.adjustPrice, false) + "元");
        }
        else if (order.adjustType == 2) {
            adjustView.setVisibility(View.VISIBLE);
            TextView discountDescView = null;
            discountDescView = (TextView) adjustView.findViewById(R.id.orderdetail_adjust_money_des);

            text = "优惠";
            discountDescView.setText(text);
            tv = (TextView) adjustView.findViewById(R.id.orderdetail_adjust_money);
            tv.setText("-" + IntParser.format(order.adjustPrice, false) + "元");
        }
        else {
            adjustView.setVisibility(View.GONE);
        }

        // The amount is formatted with flag true, unlike the fee and the adjustment, which pass
        // false; the same string goes to both labels.
        String amount = IntParser.format(JsonFields.getString(detailData, "amount"), true);
        String amountText = String.format("%s", amount);
        tv = (TextView) view.findViewById(R.id.orderdetail_amount);
        tv.setText(amountText);
        tv = (TextView) rootView.findViewById(R.id.order_prices_tv);
        tv.setText(amount);
    }

    // 通用状态
    void bindStatus(final View view) {
        // Starts from the default text and overwrites it at most once. sellerPending false wins
        // over a pending adjustment; the adjustment request shows only when sellerPending is true
        // and adjustType is 1 with adjustState 0.
        TextView tv = (TextView) view.findViewById(R.id.order_status);
        String statusText = "正常";
        tv.setText(statusText);
        if (!order.sellerPending){  // 等待商家
            statusText = "等待商家处理";
            tv.setText(statusText);
        }else if (order.adjustType == 1
                && order.adjustState == 0) {  // 反馈需补差价
            statusText = "商家请求补差价" + IntParser.format(order.adjustPrice, true);
            tv.setText(statusText);
        }
    }

    //  游戏币 类型订单
    void bindNormalDetail(JSONObject detailData) {
        // Uses the order_product_detail section, the same id that bindCdKeyDetail fills, and makes
        // it visible before filling it.
        LinearLayout normalView = (LinearLayout) rootView.findViewById(R.id.order_product_detail);
        normalView.setVisibility(View.VISIBLE);

        // order role  player、owner、distribute
        OrderRoleBinder.bind(OrderInfo.OrderRole.EnOrderRole_Play, normalView, order);
        // date
        TextView tv = (TextView) normalView.findViewById(R.id.orderdetail_jb_date);
        tv.setText(order.createDate);
        // order no
        tv = (TextView) normalView.findViewById(R.id.orderdetail_product_no);
        tv.setText(order.orderNo);

        // status  :  正常／反馈需补差价
        bindStatus(normalView);

        // trade type
        String orderTradeType = TradeTypeFormatter.format(order.saleType, order.tradeType, order.tradeMode);
        // The trade type text is composed from saleType, tradeType and tradeMode together.
        tv = (TextView) normalView.findViewById(R.id.orderdetail_tradetype);
        tv.setText(orderTradeType);
        // title
        tv = (TextView) normalView.findViewById(R.id.orderdetail_jb_title);
        tv.setText(order.title);

        // quantity
        String text = IntParser.format(order.qty, false) + order.unitName;
        // Quantity is formatted with flag false and the unit name is appended directly after it.
        tv = (TextView) normalView.findViewById(R.id.orderdetail_jb_qty);
        tv.setText(text);

        // price、amount、buyerFees 等绑定
        this.bindPriceFields(normalView, detailData);

        // 交易委托按钮
        this.bindEntrustButton(normalView);

        // The contact binder is told the normal owner identity here, whatever order.identity
        // holds.
        OrderContactBinder.bind(this, normalView, null, order.gameInfo, false, order.state, OrderInfo.IdentityType.EnIdentity_Owner_Normal);
        PlayerOrderViewHelper.bind(getActivity(), normalView, order);

        // Deposits are shown as the raw field value with the unit appended, without IntParser
        // formatting.
        String deposit = order.depositNoStock + "元";
        // 没货保证金描述
        tv = (TextView) normalView.findViewById(R.id.orderdetail_jb_deposit_nostock_des);
        tv.setText(DepositType.getName(DepositType.NO_STOCK));
        // 没货保证金
        tv = (TextView) normalView.findViewById(R.id.orderdetail_jb_deposit_nostock);
        tv.setText(deposit);
    }

    // 代练 类型订单 详情
    void bindDdDetail(JSONObject detailData) {
        // The DD section has its own id; the package title row is made visible only when
        // taocanTitle is non-empty.
        LinearLayout ddView = (LinearLayout) rootView.findViewById(R.id.order_dd_detail);
        ddView.setVisibility(View.VISIBLE);

        // taocan title
        if (order.taocanTitle.length() > 0) {
            View taocanTitleLL = ddView.findViewById(R.id.orderdetail_taocan_title_ll);
            taocanTitleLL.setVisibility(View.VISIBLE);
            TextView tv = (TextView)taocanTitleLL.findViewById(R.id.orderdetail_dd_taocan_title);
            tv.setText(order.taocanTitle);
        }
        // date
        TextView tv = (TextView) ddView.findViewById(R.id.orderdetail_dd_date);
        tv.setText(order.createDate);
        // order no
        tv = (TextView) ddView.findViewById(R.id.orderdetail_dd_no);
        tv.setText(order.orderNo);

        // status  :  正常／反馈需补差价
        bindStatus(ddView);

        // title
        tv = (TextView) ddView.findViewById(R.id.orderdetail_dd_title);
        tv.setText(order.title);

        // price、amount、buyerFees 等绑定
        this.bindPriceFields(ddView, detailData);

        DdOrderInfoBinder.bind(ddView, order);
        OrderContactBinder.bind(this, ddView, null, order.gameInfo, false, order.state, OrderInfo.IdentityType.EnIdentity_Owner_Normal);
        PlayerOrderViewHelper.bind(getActivity(), ddView, order);

        // 保证金描述
        tv = (TextView)rootView.findViewById(R.id.orderdetail_dd_deposit_des);
        // The description labels take their wording from DepositType names rather than from the
        // layout.
        tv.setText(DepositType.getName(DepositType.COMPLETE));
        // 保证金
        tv = (TextView)ddView.findViewById(R.id.orderdetail_dd_deposit_nostock);
        tv.setText(order.depositComplete + "元");

        // 平台安全保险描述
        tv = (TextView)rootView.findViewById(R.id.orderdetail_dd_safe_insurance_des);
        tv.setText(DepositType.getName(DepositType.DDSAFE));
        // 平台安全保险
        tv = (TextView)ddView.findViewById(R.id.orderdetail_dd_safe_insurance);
        tv.setText(order.depositDdSafe + "元");
        // Each bind starts a fresh DdProcessLoader and DdInsuranceLoader holding this fragment, so
        // every reload creates new loaders.
        DdProcessLoader loader = new DdProcessLoader(this, ddView, order);
        loader.load();
        View processView = ddView.findViewById(R.id.view_dd_process);
        // Tapping the process view opens the DD detail fragment through DdProcessClickListener.
        processView.setOnClickListener(new DdProcessClickListener(this));

        DdExtraInfoBinder.bind(ddView, order);

        DdInsuranceLoader insuranceLoader = new DdInsuranceLoader(this, ddView, order);
        insuranceLoader.load();

    }

    // 点卡 类型订单 详情
    void bindCdKeyDetail(JSONObject detailData) {
        // CDKey orders fill the same order_product_detail section as normal orders, but with a
        // title id of their own; this method binds no trade type, quantity, entrust or contact
        // rows.
        LinearLayout cdkeyView = (LinearLayout) rootView.findViewById(R.id.order_product_detail);
        cdkeyView.setVisibility(View.VISIBLE);

        // date
        TextView dateTv = (TextView) cdkeyView.findViewById(R.id.orderdetail_jb_date);
        dateTv.setText(order.createDate);
        // order no
        TextView noTv = (TextView) cdkeyView.findViewById(R.id.orderdetail_product_no);
        noTv.setText(order.orderNo);

        // status  :  正常／反馈需补差价
        bindStatus(cdkeyView);

        // title
        TextView titleTv = (TextView) cdkeyView.findViewById(R.id.orderdetail_cdkey_title);
        titleTv.setText(order.title);
        // price、amount、buyerFees 等绑定
        this.bindPriceFields(cdkeyView, detailData);

        // game
        TextView gameNameTv = (TextView) cdkeyView.findViewById(R.id.order_detail_game);
        gameNameTv.setText(order.gameInfo.name);

        PlayerOrderViewHelper.bind(getActivity(), cdkeyView, order);
        // 没货保证金描述
        TextView depositDesTv = (TextView) cdkeyView.findViewById(R.id.orderdetail_jb_deposit_nostock_des);
        depositDesTv.setText(DepositType.getName(DepositType.NO_STOCK));
        // 没货保证金
        String depositTxt = order.depositNoStock + "元";
        TextView depositTv = (TextView) cdkeyView.findViewById(R.id.orderdetail_jb_deposit_nostock);
        depositTv.setText(depositTxt);

        // CdKeyLoader is started last, after the plain fields are in place.
        CdKeyLoader cdKeyLoader = new CdKeyLoader(this, cdkeyView, order);
        cdKeyLoader.load();
    }

    @Override
    public void onRefresh(int btnId) {
        // Only button id 0 is handled. After the buyer has opened the receipt confirmation the
        // screen is left; otherwise only the title bar and its menu are rebuilt, not the detail.
        if(btnId == 0){
            if(!isBackToList) {
                initTitleBar();
            }else {
                getActivity().onBackPressed();
            }
        }
    }

    void updateBottomBars() {
        // A pending adjustment (adjustType 1, adjustState 0) takes precedence over the operator
        // buttons, and states 99 and 100 show neither. For example, a paid order with a pending
        // adjustment shows only the accept and decline buttons.
        boolean isAdjustState = false;
        boolean showOperator = false;

        LinearLayout adjustInfoBar = (LinearLayout) controlBar.findViewById(R.id.order_adjust_info_bar);
        LinearLayout acceptBar = (LinearLayout) controlBar.findViewById(R.id.order_accept_bar);
        LinearLayout opBar = (LinearLayout) controlBar.findViewById(R.id.order_operator_bar);

        if (order.adjustType == 1 && order.adjustState == 0) {
            isAdjustState = true;
        } else {
            showOperator = true;
        }

        if (order.state == 99 || order.state == 100) {
            showOperator = false;
            isAdjustState = false;
        }

        // All three bars are hidden first so a reload never leaves a bar from the previous state
        // visible; the show methods then turn on only what they need.
        adjustInfoBar.setVisibility(View.GONE);
        acceptBar.setVisibility(View.GONE);
        opBar.setVisibility(View.GONE);
        if (isAdjustState) {
            showAdjustBar();
        } else if (showOperator) {
            showOperatorButtons();
        }

        // The helper exists only after a load in state 99 or 100; once made, it is asked to update
        // its buttons on every later rebuild.
        if (countdownHelper != null) {
            countdownHelper.updateButtons();
        }
    }

    void showAdjustBar() {

        LinearLayout adjustInfoBar = (LinearLayout) controlBar.findViewById(R.id.order_adjust_info_bar);
        adjustInfoBar.setVisibility(View.VISIBLE);
        TextView adjustReasonView = (TextView) adjustInfoBar.findViewById(R.id.adjust_reason);
        // Shows the requested amount, formatted with flag true, followed by the seller's reason on
        // a new line.
        String adjustReason = "商家要求补差价" + IntParser.format(order.adjustPrice, true) + ", 理由:\n" + order.adjustReason;
        adjustReasonView.setText(adjustReason);
        // The detail link and the reason text both open a dialog with adjustDetail, but only when
        // adjustDetail is non-empty; otherwise no listener is set here.
        if (order.adjustDetail.length() > 0) {
            TextView viewAdjustDetailView = (TextView) adjustInfoBar.findViewById(R.id.view_adjust_detail);
            viewAdjustDetailView.setVisibility(View.VISIBLE);
            AdjustDetailClickListener detailListener = new AdjustDetailClickListener(this);
            adjustReasonView.setOnClickListener(detailListener);
            viewAdjustDetailView.setOnClickListener(detailListener);
        }

        LinearLayout acceptBar = (LinearLayout) controlBar.findViewById(R.id.order_accept_bar);
        acceptBar.setVisibility(View.VISIBLE);
        Button agreeButton = (Button) acceptBar.findViewById(R.id.player_agree_btn);
        agreeButton.setVisibility(View.VISIBLE);
        // Agreeing starts a top-up payment of adjustPrice through startAddMoneyPay; declining goes
        // through a confirmation dialog first.
        String text = "同意补差价" + IntParser.format(order.adjustPrice, true);
        agreeButton.setText(text);
        agreeButton.setOnClickListener(new AgreeAdjustClickListener(this));

        Button rejectButton = (Button) acceptBar.findViewById(R.id.player_decline_btn);
        rejectButton.setVisibility(View.VISIBLE);
        rejectButton.setOnClickListener(new DeclineAdjustClickListener(this));
    }

    private void showRejectDialog(boolean isShow) {
        // Called with true from the decline button to ask for confirmation, and with false from
        // RejectConfirmCallback to send the reject request; the false path shows no dialog.
        if (isShow) {
            ConfirmDialog dlg = new ConfirmDialog(getActivity(), "确定拒绝商家的请求?", new RejectConfirmCallback(this));
            dlg.show(rootView);
        } else {
            // 拒绝补差价，请求服务器
            String url = ApiRequest.baseUrl + "/mall/index.php/Order/adjust_buyer_reject";
            // RejectResultCallback shows the result and reloads the detail without the picture
            // only when resultCode is 1.
            AdjustPriceRequest request = new AdjustPriceRequest(url, true, 1);
            request.addParam("orderno", order.orderNo);
            request.setCallback(new RejectResultCallback(this));
            request.send();
        }
    }

    final void startAddMoneyPay() {
        // Pays only the adjustment amount in MODE_ADD_ORDER_MONEY and copies the order's game info
        // field by field into the PayConfig's own gameInfo.
        PayConfig payReq = new PayConfig();
        payReq.payMode = PayConfig.MODE_ADD_ORDER_MONEY;
        payReq.saleType = order.saleType;
        payReq.orderNo = order.orderNo;
        payReq.amount = order.adjustPrice;
        payReq.description = order.title;
        payReq.extraId = order.extraId;
        payReq.extraType = order.extraType;

        ProductInfo.GameInfo game = order.gameInfo;
        payReq.gameInfo.gameId = game.gameId;
        payReq.gameInfo.gameType = game.gameType;
        payReq.gameInfo.platform = game.platform;
        payReq.gameInfo.channel = game.channel;
        payReq.gameInfo.code = game.code;
        payReq.gameInfo.name = game.name;

        // The row id travels as text in remark; rowId 42 becomes "42".
        payReq.remark = "" + order.rowId;

        BrowserOpener.startPay(getActivity(), PlayerOrderDetailFgt.this, payReq, true);
    }

    // 操作按钮
    void showOperatorButtons(){
        LinearLayout opBar = (LinearLayout) controlBar.findViewById(R.id.order_operator_bar);
        // Unpaid shows the price row and the pay button; paid adds a refund button; in progress
        // offers refund and receipt confirmation; completed offers refund only when allowRefund is
        // 1. Any other state leaves opBar hidden, as updateBottomBars left it.
        if (order.state == OrderInfo.STATE_UNPAID) {
            opBar.setVisibility(View.VISIBLE);
            Button btn;


            LinearLayout buttonLayout = (LinearLayout) opBar.findViewById(R.id.order_prices_ll);
            buttonLayout.setVisibility(View.VISIBLE);

            // btn2 is the pay button here; payOrder disables it and onActivityResult enables it
            // again.
            btn = (Button) opBar.findViewById(R.id.player_order_btn2);
            btn.setVisibility(View.VISIBLE);
            btn.setOnClickListener(new AddMoneyClickListener(this));
        } else if (order.state == OrderInfo.STATE_PAID) {
            opBar.setVisibility(View.VISIBLE);
            Button btn = (Button) rootView.findViewById(R.id.player_order_btn1);
            // DD orders get the exception-history button: totalExceptionCount 3 gives a label
            // ending in (3), while 0 gives the plain label. btn3 gets a listener but stays hidden.
            if (order.saleType == GameCategory.SaleType.SaleType_DD) {
                btn.setVisibility(View.VISIBLE);
                String text = totalExceptionCount > 0 ? "代练异常(" + totalExceptionCount + ")" : "查看代练异常";
                btn.setText(text);
                btn.setOnClickListener(new ExceptionHistoryClickListener(this));

                btn = (Button) opBar.findViewById(R.id.player_order_btn3);
                btn.setVisibility(View.GONE);
                btn.setOnClickListener(new ExceptionClickListener(this));
            } else {
                if (order.saleType == GameCategory.SaleType.SaleType_Normal) {
                    // The SMS reminder is offered to normal orders only while SmsNotifyHelper has
                    // no record for 3 and this order number; its listener hides the button once a
                    // send succeeds.
                    if(!SmsNotifyHelper.isNotified(getActivity(), 3, order.orderNo)) {
                        btn.setVisibility(View.VISIBLE);
                        btn.setText("短信通知卖家发货");
                        btn.setOnClickListener(new ShipNoticeClickListener(this, btn));
                    }
                }
            }
            // Every paid order, whatever its sale type, gets the refund request on btn2.
            btn = (Button) opBar.findViewById(R.id.player_order_btn2);
            btn.setText("申请退款");
            btn.setVisibility(View.VISIBLE);
            btn.setOnClickListener(new RefundClickListener(this));
        } else if (order.state == OrderInfo.STATE_IN_PROGRESS) {
            opBar.setVisibility(View.VISIBLE);
            Button btn;


            btn = (Button) rootView.findViewById(R.id.player_order_btn1);
            // CDKey orders get no refund button in this state; other sale types get it on btn1.
            if(order.saleType == GameCategory.SaleType.SaleType_CDKey) {
                btn.setVisibility(View.GONE);
            }
            else {
                btn.setVisibility(View.VISIBLE);
                btn.setText("申请退款");
                btn.setOnClickListener(new CdKeyRefundClickListener(this));
            }
            if (order.saleType == GameCategory.SaleType.SaleType_DD) {
                btn = (Button) rootView.findViewById(R.id.player_order_btn3);
                btn.setVisibility(View.GONE);
                btn.setOnClickListener(new DdClickListener(this));
            }
            // The receipt listener sets isBackToList before the dialog opens, so a later
            // onRefresh(0) leaves this screen.
            btn = (Button) rootView.findViewById(R.id.player_order_btn2);
            btn.setVisibility(View.VISIBLE);
            btn.setText("确认收货");
            btn.setOnClickListener(new ConfirmReceiveClickListener(this));
        }else if(order.state == OrderInfo.STATE_COMPLETED && order.allowRefund == 1) {
            opBar.setVisibility(View.VISIBLE);
            Button btn;

            btn = (Button) rootView.findViewById(R.id.player_order_btn1);
            btn.setVisibility(View.VISIBLE);
            btn.setText("申请退款");
            btn.setOnClickListener(new ApplyRefundClickListener(this));
        }
    }

    private void setupPicView() {
        // attach and setShowCountInfo run once at view creation; later loads only replace the
        // URIs.
        if (picView != null) {
            picView.attach(this, true);
            picView.setShowCountInfo(true);
        }
    }

    void payOrder(final View view) {
        // A payEnd of zero or less blocks payment with a toast, and the view stays enabled in that
        // case.
        if (order.payEnd <= 0) {
            ToastUtil.show(getActivity(), "超过支付时间, 订单无效!");
            return ;
        }

        // Disabled before the payment starts; onActivityResult with request code 260 enables
        // player_order_btn2 again, the button wired to this method.
        view.setEnabled(false);
        // Unlike startAddMoneyPay, this sets neither payMode nor gameInfo, and it pays the full
        // order amount.
        PayConfig payReq = new PayConfig();
        payReq.saleType = order.saleType;
        payReq.orderNo = order.orderNo;
        payReq.amount = order.amount;
        payReq.description = order.title;
        payReq.extraId = order.extraId;
        payReq.extraType = order.extraType;

        payReq.remark = "" + order.rowId;

        BrowserOpener.startPay(getActivity(), PlayerOrderDetailFgt.this, payReq, true);
    }

    void openDdDetail() {
        // Every fragment this screen opens goes through FragmentNavigator with 0 and false.
        PlayerDDDetailFragment ddDetailFgt = new PlayerDDDetailFragment();
        ddDetailFgt.setOrder(order);
        FragmentNavigator.open(this, ddDetailFgt,
                0, false);
    }

    void openTipSeller() {

        TipSellerFgt tipFgt = new TipSellerFgt();
        // The tip result only shows a toast; the detail is not reloaded.
        tipFgt.setOrder(order, new TipSellerCallback(this));
        FragmentNavigator.open(this, tipFgt,
                0, false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 260 is handled. resultCode 6 reloads the detail without the picture,
        // any other non-negative code leaves the screen and refreshes the list, and a negative
        // code only enables the button again.
        if (requestCode == 260) {
            rootView.findViewById(R.id.player_order_btn2).setEnabled(true);
            if(resultCode == 6){
                loadDetail(true);
            }
            else if (resultCode >= 0) {
                getActivity().onBackPressed();

                if (orderListFgt != null) {
                    orderListFgt.refreshList(-1);
                }
            }
        }
    }

    void confirmDeleteOrder(){
        ConfirmDialog confirm = null;
        // On confirm, DeleteConfirmCallback sends the delete request; on resultCode 1 it leaves
        // the screen and refreshes the list.
        confirm = new ConfirmDialog(getActivity(), "确定删除订单", new DeleteConfirmCallback(this));
        confirm.show(rootView);
    }

    public static void showCompleteConfirm(View operatorViewParent, final OrderInfo order, final OrderInfo.OrderRole roleType) {
        // Static, so it can be called with any parent view; the dialog's context comes from that
        // view. Normal orders get the item-received wording, and every other sale type gets the
        // service-finished wording.
        String msg = "您确定指定代练服务已完成？\r\n如果私下交易，在未完成代练就确认完成，我们将无法保证您的权益!";
        if (order.saleType == GameCategory.SaleType.SaleType_Normal) {
            msg = "您确定在游戏中收到该物品了？\r\n如果私下交易,在未收到物品就确认收货，我们将无法保证您的权益!";
        }
        ConfirmDialog confirm = new ConfirmDialog(operatorViewParent.getContext(), msg, new CompleteConfirmCallback(order, operatorViewParent, roleType));
        confirm.show(operatorViewParent);
    }

    void applyRefund() {
        // RefundCallback reloads the detail without the picture when the refund screen reports
        // success.
        RefundCallback refundCallback = new RefundCallback(this);
        ApplyRefundFgt applyRefundFgt = new ApplyRefundFgt();
        applyRefundFgt.setData(refundCallback, order, 1);
        FragmentNavigator.open(this, applyRefundFgt, 0, false);
    }

    void showMoreMenu(final List<String> menuItems, View parent) {
        // MoreMenuCallback maps the chosen action string to tip, message or delete; other strings
        // are ignored.
        OrderMoreMenu.show(getActivity(), parent, menuItems, new MoreMenuCallback(this));
    }

    /**
     * 绑定交易委托按钮
     */
    void bindEntrustButton(View parent) {
        // The entrust row shows only when all five hold: normal sale type, paid state,
        // entrustState 2, tradeType 1, and a normal or distribute owner identity. Any other case
        // hides the row.
        LinearLayout entrustRow = (LinearLayout) parent.findViewById(R.id.look_entrust_trade_ll);
        boolean shouldShow = order.saleType == GameCategory.SaleType.SaleType_Normal &&
                order.state == OrderInfo.STATE_PAID &&
                order.entrustState == 2 &&
                order.tradeType == 1 &&
                (order.identity == OrderInfo.IdentityType.EnIdentity_Owner_Normal || order.identity == OrderInfo.IdentityType.EnIdentity_Owner_Distribute);
        if (shouldShow) {
            entrustRow.setVisibility(View.VISIBLE);
            LinearLayout entrustLL = (LinearLayout) parent.findViewById(R.id.order_entrust_trade);
            entrustLL.setOnClickListener(new EntrustClickListener(this));
        }
        else {
            entrustRow.setVisibility(View.GONE);
        }
    }

    /**
     * 进入交易委托
     */
    void openEntrustTrade() {
        SellerEntrustTradeFgt entrustFgt = new SellerEntrustTradeFgt();
        // Opens the seller entrust screen with false and a callback that reloads the detail on
        // success.
        entrustFgt.setData(order, false, new EntrustResultCallback(this));
        FragmentNavigator.open(this, entrustFgt, 0, false);
    }

    /**
     * 打开异常历史
     */
    final void openExceptionHistory() {
        OrderExceptionHistory exceptionHistory = new OrderExceptionHistory();
        // setBuyer(true) opens this order's exception history from the buyer side.
        exceptionHistory.setOrder(order);
        exceptionHistory.setBuyer(true);
        FragmentNavigator.open(this, exceptionHistory, 0, false);
    }



    /**
     * Holds the menu items computed when the title bar was built.
     */
    static class OrderMoreCallback implements View.OnClickListener {
        private final PlayerOrderDetailFgt fgt;
        private final List<String> items;

        OrderMoreCallback(PlayerOrderDetailFgt fgt, List<String> items) {
            this.fgt = fgt;
            this.items = items;
        }

        public void onClick(View v) {
            fgt.showMoreMenu(items, v);
        }
    }

    /**
     * Handles the detail reply; onSuccess goes on to the exception-count step even when
     * onOrderLoaded showed an error.
     */
    static class OrderDetailCallback implements HttpClient.StringCallback {
        private final PlayerOrderDetailFgt fgt;
        private final boolean skipPicture;

        OrderDetailCallback(PlayerOrderDetailFgt fgt, boolean skipPicture) {
            this.fgt = fgt;
            this.skipPicture = skipPicture;
        }

        public void onSuccess(String body) {
            fgt.onOrderLoaded(body);
            fgt.loadExceptionCountThenDetail(skipPicture);
        }

        /**
         * Failure ends the load here: the indicator is cleared, the generic error is shown, and
         * the bottom bars are not rebuilt.
         */
        public void onFailure(int code, String err) {
            fgt.showLoading(false, false);
            fgt.showLoadError("");
        }
    }

    /**
     * Continues the load for DD orders; both outcomes reach refreshDetail.
     */
    static class ExceptionCountCallback implements HttpClient.StringCallback {
        private final PlayerOrderDetailFgt fgt;
        private final boolean skipPicture;

        ExceptionCountCallback(PlayerOrderDetailFgt fgt, boolean skipPicture) {
            this.fgt = fgt;
            this.skipPicture = skipPicture;
        }

        public void onSuccess(String body) {
            fgt.parseExceptionCounts(body);
            fgt.refreshDetail(skipPicture);
        }

        public void onFailure(int code, String err) {
            fgt.refreshDetail(skipPicture);
        }
    }

    static class PictureLoadCallback extends PictureLoader.Callback {
        private final PlayerOrderDetailFgt fgt;

        PictureLoadCallback(PlayerOrderDetailFgt fgt) {
            this.fgt = fgt;
        }

        @Override
        public boolean isActive() {
            // Reports the fragment's own active state to the loader.
            return fgt.isActive();
        }

        @Override
        public void onLoaded(PictureLoader pics, boolean ok, String msg) {
            // Runs the same steps whatever ok holds: it clears the indicator, then sets the
            // loader's URIs on picView.
            fgt.showLoading(false, false);
            fgt.picView.setUris(pics.getUris());
        }
    }

    /** Reloads the order after its refund changed. */
    static class HelperCallback implements ApplyRefundFgt.ApplyRefundCallback {
        private final PlayerOrderDetailFgt fgt;

        HelperCallback(PlayerOrderDetailFgt fgt) {
            this.fgt = fgt;
        }

        /**
         * A false result leaves the screen as it is.
         */
        public void onResult(boolean ok) {
            if (ok) {
                fgt.loadDetail(true);
            }
        }
    }

    /**
     * Behaves exactly like HelperCallback; applyRefund passes it to the refund screen.
     */
    static class RefundCallback extends HelperCallback {
        RefundCallback(PlayerOrderDetailFgt fgt) {
            super(fgt);
        }
    }

    static class AdjustDetailClickListener implements View.OnClickListener {
        private final PlayerOrderDetailFgt fgt;

        AdjustDetailClickListener(PlayerOrderDetailFgt fgt) {
            this.fgt = fgt;
        }

        public void onClick(View v) {
            // Shows adjustDetail in a dialog with no listener, anchored at the tapped view.
            new ConfirmDialog(fgt.getActivity(), fgt.order.adjustDetail, null).show(v);
        }
    }

    static class AgreeAdjustClickListener implements View.OnClickListener {
        private final PlayerOrderDetailFgt fgt;

        AgreeAdjustClickListener(PlayerOrderDetailFgt fgt) {
            this.fgt = fgt;
        }

        public void onClick(View v) {
            fgt.startAddMoneyPay();
        }
    }

    static class DeclineAdjustClickListener implements View.OnClickListener {
        private final PlayerOrderDetailFgt fgt;

        DeclineAdjustClickListener(PlayerOrderDetailFgt fgt) {
            this.fgt = fgt;
        }

        public void onClick(View v) {
            // Only asks for confirmation; the request itself goes out from RejectConfirmCallback.
            fgt.showRejectDialog(true);
        }
    }

    static class RejectConfirmCallback implements ConfirmDialog.ConfirmDialogListener {
        private final PlayerOrderDetailFgt fgt;

        RejectConfirmCallback(PlayerOrderDetailFgt fgt) {
            this.fgt = fgt;
        }

        public void onConfirm() {
            // Confirming sends the reject request; cancelling does nothing.
            fgt.showRejectDialog(false);
        }

        public void onCancel() {
        }
    }

    static class RejectResultCallback implements HttpClient.ResultCallback {
        private final PlayerOrderDetailFgt fgt;

        RejectResultCallback(PlayerOrderDetailFgt fgt) {
            this.fgt = fgt;
        }

        public void onResult(int resultCode, String message) {
            // resultCode 1 counts as success; any other code shows the server message as it is.
            ToastUtil.show(fgt.getActivity(), resultCode == 1 ? "已拒绝补差价" : message);
            if (resultCode == 1) {
                fgt.loadDetail(true);
            }
        }
    }

    static class AddMoneyClickListener implements View.OnClickListener {
        private final PlayerOrderDetailFgt fgt;

        AddMoneyClickListener(PlayerOrderDetailFgt fgt) {
            this.fgt = fgt;
        }

        public void onClick(View v) {
            // Passes the tapped button so payOrder can disable it.
            fgt.payOrder(v);
        }
    }

    static class ExceptionHistoryClickListener implements View.OnClickListener {
        private final PlayerOrderDetailFgt fgt;

        ExceptionHistoryClickListener(PlayerOrderDetailFgt fgt) {
            this.fgt = fgt;
        }

        public void onClick(View v) {
            fgt.openExceptionHistory();
        }
    }

    /**
     * Behaves exactly like ExceptionHistoryClickListener; attached to the hidden btn3 of paid DD
     * orders.
     */
    static class ExceptionClickListener extends ExceptionHistoryClickListener {
        ExceptionClickListener(PlayerOrderDetailFgt fgt) {
            super(fgt);
        }
    }

    static class ShipNoticeClickListener implements View.OnClickListener {
        private final PlayerOrderDetailFgt fgt;
        private final Button button;

        ShipNoticeClickListener(PlayerOrderDetailFgt fgt, Button button) {
            this.fgt = fgt;
            this.button = button;
        }

        public void onClick(View v) {
            // Uses the same 3 and order number as the isNotified check; the button captured at
            // bind time is hidden when the send succeeds.
            SmsNotifyHelper.notifySeller(fgt, v, 3, fgt.order.orderNo, new SmsNotifyHelper.MessageListener() {
                public void onResult(boolean ok) {
                    if (ok) {
                        button.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    static class ApplyRefundClickListener implements View.OnClickListener {
        private final PlayerOrderDetailFgt fgt;

        ApplyRefundClickListener(PlayerOrderDetailFgt fgt) {
            this.fgt = fgt;
        }

        public void onClick(View v) {
            fgt.applyRefund();
        }
    }

    /**
     * This subclass and CdKeyRefundClickListener behave exactly like ApplyRefundClickListener.
     */
    static class RefundClickListener extends ApplyRefundClickListener {
        RefundClickListener(PlayerOrderDetailFgt fgt) {
            super(fgt);
        }
    }

    static class CdKeyRefundClickListener extends ApplyRefundClickListener {
        CdKeyRefundClickListener(PlayerOrderDetailFgt fgt) {
            super(fgt);
        }
    }

    static class DdClickListener implements View.OnClickListener {
        private final PlayerOrderDetailFgt fgt;

        DdClickListener(PlayerOrderDetailFgt fgt) {
            this.fgt = fgt;
        }

        public void onClick(View v) {
            fgt.openDdDetail();
        }
    }

    /**
     * Behaves exactly like DdClickListener; attached to the DD process view.
     */
    static class DdProcessClickListener extends DdClickListener {
        DdProcessClickListener(PlayerOrderDetailFgt fgt) {
            super(fgt);
        }
    }

    static class ConfirmReceiveClickListener implements View.OnClickListener {
        private final PlayerOrderDetailFgt fgt;

        ConfirmReceiveClickListener(PlayerOrderDetailFgt fgt) {
            this.fgt = fgt;
        }

        public void onClick(View v) {
            // Set before the dialog appears, so it stays true even if the dialog is cancelled.
            fgt.isBackToList = true;
            // Uses the play role and anchors the dialog on the fragment's root view.
            showCompleteConfirm(fgt.rootView, fgt.order, OrderInfo.OrderRole.EnOrderRole_Play);
        }
    }

    /** Confirms the receipt (or the finished job) of an order; the order closes. */
    static class CompleteConfirmCallback implements ConfirmDialog.ConfirmDialogListener {
        private final OrderInfo order;
        private final View view;

        CompleteConfirmCallback(OrderInfo order, View view, OrderInfo.OrderRole role) {
            this.order = order;
            this.view = view;
        }

        public void onConfirm() {
            // Posts the order number; on resultCode 1 only the in-memory order state becomes
            // STATE_COMPLETED, and nothing is reloaded or rebound here.
            AdjustPriceRequest request = new AdjustPriceRequest(ApiRequest.baseUrl + "/order/receive", true, 1);
            request.addParam("orderno", order.orderNo);
            request.setCallback(new HttpClient.ResultCallback() {
                public void onResult(int resultCode, String message) {
                    ToastUtil.show(view.getContext(), resultCode == 1 ? "已确认收货" : message);
                    if (resultCode == 1) {
                        order.state = OrderInfo.STATE_COMPLETED;
                    }
                }
            });
            request.send();
        }

        public void onCancel() {
        }
    }

    static class TipSellerCallback implements HttpClient.ResultCallback {
        private final PlayerOrderDetailFgt fgt;

        TipSellerCallback(PlayerOrderDetailFgt fgt) {
            this.fgt = fgt;
        }

        public void onResult(int resultCode, String message) {
            ToastUtil.show(fgt.getActivity(), resultCode == 1 ? "打赏成功" : message);
        }
    }

    static class DeleteConfirmCallback implements ConfirmDialog.ConfirmDialogListener {
        private final PlayerOrderDetailFgt fgt;

        DeleteConfirmCallback(PlayerOrderDetailFgt fgt) {
            this.fgt = fgt;
        }

        public void onConfirm() {
            // On success, deletion pops this screen and asks the list, when one is known, to
            // refresh with -1.
            AdjustPriceRequest request = new AdjustPriceRequest(ApiRequest.baseUrl + "/order/delete_order", true, 1);
            request.addParam("orderno", fgt.order.orderNo);
            request.setCallback(new HttpClient.ResultCallback() {
                public void onResult(int resultCode, String message) {
                    ToastUtil.show(fgt.getActivity(), resultCode == 1 ? "订单已删除" : message);
                    if (resultCode == 1) {
                        fgt.getActivity().onBackPressed();
                        if (fgt.orderListFgt != null) {
                            fgt.orderListFgt.refreshList(-1);
                        }
                    }
                }
            });
            request.send();
        }

        public void onCancel() {
        }
    }

    static class MoreMenuCallback implements OrderMoreMenu.MenuListener {
        private final PlayerOrderDetailFgt fgt;

        MoreMenuCallback(PlayerOrderDetailFgt fgt) {
            this.fgt = fgt;
        }

        public void onItemSelected(String action, int index) {
            // Actions are compared with equals against the OrderMoreMenu constants; the index is
            // not used.
            if (action.equals(OrderMoreMenu.TIP)) {
                fgt.openTipSeller();
            } else if (action.equals(OrderMoreMenu.MESSAGE)) {
                // The message screen is built with 1 and the order.
                FragmentNavigator.open(fgt, new SendMsgFgt(1, fgt.order), 0, false);
            } else if (action.equals(OrderMoreMenu.DELETE)) {
                fgt.confirmDeleteOrder();
            }
        }
    }

    static class EntrustClickListener implements View.OnClickListener {
        private final PlayerOrderDetailFgt fgt;

        EntrustClickListener(PlayerOrderDetailFgt fgt) {
            this.fgt = fgt;
        }

        public void onClick(View v) {
            fgt.openEntrustTrade();
        }
    }

    static class EntrustResultCallback implements SellerEntrustTradeFgt.SellerEntrustTradeListener {
        private final PlayerOrderDetailFgt fgt;

        EntrustResultCallback(PlayerOrderDetailFgt fgt) {
            this.fgt = fgt;
        }

        /**
         * Reloads only on success, skipping the picture.
         */
        public void onSellerEntrustTrade(boolean ok) {
            if (ok) {
                fgt.loadDetail(true);
            }
        }
    }
}
