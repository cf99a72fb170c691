/*
 * Shows one order from the seller's side and lets the seller act on it. onCreateContentView picks
 * a layout by sale type, and loadOrderDetail posts the order number to the detail endpoint.
 * handleDetailResponse then parses the reply into the shared orderInfo and fills the matching
 * section, the refund info and the title bar; only after that does loadPicture fetch the image and
 * end the spinner. bindCommonActions and updateButtonBars read the order's state, identity and
 * handle state to choose between the accept/decline bar and the evidence/delivery bar. Dialogs and
 * sub-pages report back through onActivityResult, the refund callbacks and onRefresh, which reload
 * the order and refresh the list page. setData must run before the view is created, because
 * choosing the layout already reads orderInfo.
 */
package com.telralor.game.ui.user.seller;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telralor.game.CommonFragmentActivity;
import com.telralor.game.GameApp;
import com.telralor.game.chongnengbase.JsonFields;
import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.core.AdjustPriceRequest;
import com.telralor.game.core.callback.OnActionListener;
import com.telralor.game.core.picture.PictureLoader;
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
import com.telralor.game.ui.main.snapshot.SnapshotFragment;
import com.telralor.game.ui.user.player.AgencyAmountInfoBinder;
import com.telralor.game.ui.user.player.ApplyRefundFgt;
import com.telralor.game.ui.user.player.DdExtraInfoBinder;
import com.telralor.game.ui.user.player.DdOrderInfoBinder;
import com.telralor.game.ui.user.player.LimitTimeInfoBinder;
import com.telralor.game.ui.user.player.OrderContactBinder;
import com.telralor.game.ui.user.player.OrderMoreMenu;
import com.telralor.game.ui.user.player.OrderRoleBinder;
import com.telralor.game.ui.user.player.RefundInfoHelper;
import com.telralor.game.ui.user.seller.ordermage.DealingInfoBinder;
import com.telralor.game.ui.user.order_exception.SellerOrderExceptionSelectFrag;
import com.telralor.game.util.FragmentNavigator;
import com.telralor.game.utils.IntParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.log4j.Logger;
import org.json.JSONException;
import org.json.JSONObject;

//订单详情(卖家)
public class SellerOrderDetailFgt extends FragmentRoot implements OnActionListener {

    /**
     * Handed to the FragmentRoot constructor below.
     */
    private static final Logger logger = Logger.getLogger(SellerOrderDetailFgt.class);

    /**
     * One request code serves both snapshot launches, so which kind of snapshot was asked for is
     * kept separately in pendingRequest.
     */
    private final int requestCode = 0x1001;

    /**
     * List page that opened this one; it is refreshed after a successful accept, refund or
     * delivery, so it must be set through setData before any of those paths run.
     */
    SellerOrderListFgt orderListFragment;
    /**
     * Passed to OrderInfo.getStatusText and used to pick the accept label: 1 gives "开始接单", any
     * other value gives "开始处理".
     */
    int mode = 0;

    /**
     * Shared by every binder on this page; parseJson fills this same object on each load, so the
     * order number it holds is reused for the next request.
     */
    OrderInfo orderInfo;
    /**
     * Built the first time a loaded order is in state 99 or 100, then kept and rebound on later
     * loads.
     */
    RefundInfoHelper refundHelper;

    View rootView;
    LoadingImageView picView;
    LinearLayout controlLayout;

    /**
     * When true, action 0 leaves the page instead of reloading it.
     */
    boolean isRootLevel = false;
    /**
     * Set by onRefresh and cleared at the start of every load, so a load that starts before the
     * posted runnable runs cancels that runnable's reload.
     */
    boolean pendingRefresh = false;

    /**
     * These two codes are never given to startActivityForResult; they only tag pendingRequest and
     * decide the DeliverKey extra.
     */
    static final int REQUEST_CODE_EVIDENCE = 3231;
    static final int REQUEST_CODE_SNAPSHOT = 3232;
    /**
     * Last snapshot kind launched; stays 0 until openSnapshot runs.
     */
    int pendingRequest = 0;

    public SellerOrderDetailFgt() {
        super(logger);
    }

    /**
     * Must be called before the fragment's view is created; the same OrderInfo is then filled in
     * place by every load.
     */
    public void setData(SellerOrderListFgt orderList, int mode, OrderInfo orderIn) {
        orderListFragment = orderList;
        this.mode = mode;
        this.orderInfo =orderIn;
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Normal and CD-key orders get their own layouts; every other sale type, DD included, gets
        // the DD layout.
        if (orderInfo.saleType == GameCategory.SaleType.SaleType_Normal) {
            rootView = inflater.inflate(R.layout.seller_wp_order_detail_fgt, container, false);
        } else if (orderInfo.saleType == GameCategory.SaleType.SaleType_CDKey) {
            rootView = inflater.inflate(R.layout.seller_cdkey_order_detail_fgt, container, false);
        } else {
            rootView = inflater.inflate(R.layout.seller_dd_order_detail_fgt, container, false);
        }
        // Views are looked up before the first load, because loadPicture and bindCommonActions
        // read picView; a layout without pic_view leaves it null and the picture step is skipped.
        bindViews();
        loadOrderDetail(false);

        return rootView;
    }

    private void bindViews() {
        // May be null if the inflated layout has no pic_view.
        picView = this.rootView.findViewById(R.id.pic_view);
        controlLayout = rootView.findViewById(R.id.order_control_ll);
    }

    // 显示更多选项
    void initTitleBar() {
        // Rebuilt after each successful parse and on action 0, so the menu follows the order's
        // current state.
        ActionBarHelper titleBar = new ActionBarHelper(getActivity());
        titleBar.init();
        titleBar.setTitle("订单详情");

        // An empty item list hides the right button instead of showing an empty menu.
        List<String> menu = OrderMoreMenu.getMenuItems(GameApp.getUserManager(null).getUserType(), orderInfo);
        if (menu.size() > 0) {
            titleBar.setRightButton(R.drawable.order_more, new View.OnClickListener() {
                @Override
                public void onClick(View param) {
                    showOrderOptions(menu, param);
                }
            });
        } else {
            titleBar.setRightButtonVisible(false);
        }
    }

    // 加载定单详情
    void loadOrderDetail(boolean hasShowProgress) {
        pendingRefresh = false;
        // The spinner stays up through both the detail request and the picture load; each exit
        // path below turns it off exactly once.
        showLoading(true, false);

        String url = ApiRequest.baseUrl + "/mall/index.php/order/detail";

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("orderno", orderInfo.orderNo));

        // The callback runs on a fragment that may be gone by then; only loadPicture checks
        // isActive.
        GameApp.getHttpClient(this.getActivity()).request(url, null, params, true, new HttpClient.StringCallback() {

            @Override
            public void onFailure(int code, String err) {
                showLoading(false, false);
                // An empty text makes showLoadError use its generic message.
                SellerOrderDetailFgt.this.showLoadError("");
            }
            @Override
            public void onSuccess(String response) {
                // The result is true only when the server reports success and orderInfo accepts
                // the JSON; then the spinner is ended by the picture step. On false,
                // handleDetailResponse has already shown the error toast.
                if (handleDetailResponse(response)) {
                    loadPicture();
                } else {
                    showLoading(false, false);
                }
            }});
    }

    //加载商品图片
    final void loadPicture() {

        // Layouts without a picture view end the spinner at once.
        boolean hasPicView = picView != null;
        if (hasPicView)
        {
            PictureLoader.load(orderInfo.imageUrl, new PictureLoader.Callback() {
                @Override
                public boolean isActive() {
                    // Passes this fragment's own active state to the loader.
                    return SellerOrderDetailFgt.this.isActive();
                }

                @Override
                public void onLoaded(PictureLoader pics, boolean ok, String msg) {
                    // The spinner ends whether or not the load worked; ok and msg are not read,
                    // and only the first URI is shown.
                    showLoading(false, false);
                    if (pics.getUris() != null) {
                        picView.showImage(pics.getUris()[0], false);
                    }
                }
            });
        }
        else {
            showLoading(false, false);
        }
    }

    //显示加载错误提示
    void showLoadError(String errorText) {
        // For example, "超时" gives "订单详情获取失败:超时", while "" gives "订单详情获取失败!"; a null text would
        // throw here.
        if (errorText.length() > 0) {

            ToastUtil.show(getActivity(), "订单详情获取失败:" + errorText);
        } else {
            ToastUtil.show(getActivity(), "订单详情获取失败!");
        }
    }

    //处理订单详情请求响应
    boolean  handleDetailResponse(String response) {

        boolean result = false;
        try {
            JSONObject responseObj = new JSONObject(response);
            // A server-side failure shows the reply's msg field, or the generic text when msg is
            // missing.
            if (!ApiRequest.isSuccess(responseObj)) {
                showLoadError(JsonFields.getString(responseObj, "msg", ""));
                return false;
            }

            // The JSON is parsed into the existing orderInfo in place, so every binder below reads
            // the fresh values.
            result = orderInfo.parseJson(responseObj);
            if (!result) {
                showLoadError("");
            } else {
                // A sale type that matches none of the three binds no section, but refund info and
                // the title bar are still handled.
                if (orderInfo.saleType == GameCategory.SaleType.SaleType_Normal) {
                    bindNormalOrder(responseObj);
                } else if (orderInfo.saleType == GameCategory.SaleType.SaleType_DD) {
                    bindDdOrder(responseObj);
                } else if (orderInfo.saleType == GameCategory.SaleType.SaleType_CDKey) {
                    bindCdkeyOrder(responseObj);
                }

                if (orderInfo.state == 99 || orderInfo.state == 100){
                    if (refundHelper == null){
                        // The callback reloads this page and refreshes the list whatever ok is,
                        // unlike OrderMenuDialog, which acts only on success.
                        refundHelper = new RefundInfoHelper(2, this, rootView, orderInfo, new ApplyRefundFgt.ApplyRefundCallback() {
                            @Override
                            public void onResult(boolean ok) {
                                loadOrderDetail(false);
                                orderListFragment.refreshOrders(true);
                            }
                        });
                    }
                    // Rebinding runs on every load in these states, so the refund view follows
                    // reloads.
                    refundHelper.bind();
                }

                // The title bar comes last so OrderMoreMenu sees the parsed order.
                initTitleBar();
            }
        } catch (JSONException e) {
            // Malformed JSON shows "数据加载错误" and returns false, so the caller turns the spinner
            // off.
            showLoadError("数据加载错误");
            return false;
        }

        return result;
    }

    //绑定订单状态
    private void bindStatus() {
        TextView orderStatusTv = this.rootView.findViewById(R.id.order_status);
        orderStatusTv.setText(OrderInfo.getStatusText(mode, orderInfo));
    }

    // 绑定交易Q币或游戏币定单详情
    void bindNormalOrder(JSONObject jsonObj) {
        bindStatus();

        LinearLayout normalLayout = rootView.findViewById(R.id.seller_order_jb_detail_ll);
        // Each bind method shows only its own section inside the shared layout.
        normalLayout.setVisibility(View.VISIBLE);

        // 绑定角色
        OrderRoleBinder.bind(OrderInfo.OrderRole.EnOrderRole_Seller, normalLayout, orderInfo);

        // 交易类型
        String tradeType = TradeTypeFormatter.format(orderInfo.saleType, orderInfo.tradeType, orderInfo.tradeMode);
        TextView tradeTypeTV = (TextView) normalLayout.findViewById(R.id.orderdetail_jb_tradetype);
        tradeTypeTV.setText(tradeType);
        // tradeType 1 also hides the operator bar and changes the entrust tip, below.
        if (orderInfo.tradeType == 1) {
            tradeTypeTV.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ji, 0, 0, 0);
        }

        // Only normal orders reach this; it hides the entrust section unless the order is paid and
        // the seller is an owner.
        bindEntrustTrade();

        // 定单号
        TextView orderNoView = (TextView) normalLayout.findViewById(R.id.orderdetail_jb_no);
        orderNoView.setText(orderInfo.orderNo);

        // 下单时间
        TextView createdTime = (TextView) normalLayout.findViewById(R.id.orderdetail_jb_date);
        createdTime.setText(orderInfo.createDate);

        // 交易标题
        TextView titleView = (TextView) normalLayout.findViewById(R.id.orderdetail_jb_title);
        titleView.setText(orderInfo.title);

        // 数量
        TextView qtyView = (TextView) normalLayout.findViewById(R.id.orderdetail_jb_qty);
        // The unit name is appended directly after the formatted quantity, with no space.
        qtyView.setText(IntParser.format(orderInfo.qty, true) + orderInfo.unitName);

        OrderContactBinder.bind(this, normalLayout, null, orderInfo.gameInfo, true, orderInfo.state, orderInfo.identity);

        OrderExtraInfoBinder.bind(normalLayout, jsonObj, orderInfo);

        DealingInfoBinder dealingInfo = new DealingInfoBinder(this, normalLayout, orderInfo);
        dealingInfo.bind();

        // Every bind method ends here, so the buttons are decided from the freshly parsed state.
        bindCommonActions();
    }

    // CD-KEY定单
    void bindCdkeyOrder(JSONObject jsonObj) {
        bindStatus();

        LinearLayout cdkeyLayout = rootView.findViewById(R.id.seller_order_cdkey_detail_ll);
        cdkeyLayout.setVisibility(View.VISIBLE);

        // 定单号
        TextView orderNoView = (TextView) cdkeyLayout.findViewById(R.id.orderdetail_jb_no);
        orderNoView.setText(orderInfo.orderNo);

        // 下单时间
        TextView createdTime = (TextView) cdkeyLayout.findViewById(R.id.orderdetail_jb_date);
        createdTime.setText(orderInfo.createDate);

        // 交易标题
        TextView titleView = (TextView) cdkeyLayout.findViewById(R.id.orderdetail_cdkey_title);
        titleView.setText(orderInfo.title);

        OrderContactBinder.bind(this, cdkeyLayout, null, orderInfo.gameInfo, true, orderInfo.state, orderInfo.identity);

        OrderExtraInfoBinder.bind(cdkeyLayout, jsonObj, orderInfo);

        DealingInfoBinder dealingInfo = new DealingInfoBinder(this, cdkeyLayout, orderInfo);
        dealingInfo.bind();

        bindCommonActions();
    }

    // 绑定代练订单
    void bindDdOrder(JSONObject jsonObj) {
        bindStatus();

        LinearLayout ddLayout = rootView.findViewById(R.id.seller_order_dd_detail_ll);
        ddLayout.setVisibility(View.VISIBLE);

        // 代练套餐标题
        if (orderInfo.taocanTitle.length() > 0) {
            View taocanTitleLayout = ddLayout.findViewById(R.id.orderdetail_taocan_title_ll);
            taocanTitleLayout.setVisibility(View.VISIBLE);
            TextView taocanTextView = (TextView) taocanTitleLayout.findViewById(R.id.orderdetail_dd_taocan_title);
            taocanTextView.setText(orderInfo.taocanTitle);
        }

        // 日期
        TextView dateTV = (TextView) ddLayout.findViewById(R.id.orderdetail_dd_date);
        dateTV.setText(orderInfo.createDate);

        // 定单号
        TextView orderNoView = (TextView) ddLayout.findViewById(R.id.orderdetail_dd_no);
        orderNoView.setText(orderInfo.orderNo);

        // 交易标题
        TextView titleView = (TextView) ddLayout.findViewById(R.id.orderdetail_dd_title);
        titleView.setText(orderInfo.title);

        // DD orders add several binders that the other types lack: order info, time limit, extra
        // info and agency amount.
        DdOrderInfoBinder.bind(ddLayout, orderInfo);

        OrderContactBinder.bind(this, ddLayout, null, orderInfo.gameInfo, true, orderInfo.state, orderInfo.identity);

        OrderExtraInfoBinder.bind(ddLayout, jsonObj, orderInfo);

        LimitTimeInfoBinder limitTimeInfo = new LimitTimeInfoBinder(this, ddLayout, orderInfo);
        limitTimeInfo.bind();

        DdExtraInfoBinder.bind(ddLayout, orderInfo);

        AgencyAmountInfoBinder agencyAmountInfo = new AgencyAmountInfoBinder(this, ddLayout, orderInfo);
        agencyAmountInfo.bind();

        DealingInfoBinder dealingInfo = new DealingInfoBinder(this, ddLayout, orderInfo);
        dealingInfo.bind();

        this.bindCommonActions();
    }

    // 绑定定单的公共操作按钮
    void bindCommonActions() {

        // Attached again on every load; the same view object is reused.
        if (picView != null){
            picView.attach(this, true);
            picView.setShowCountInfo(true);
        }

        // 绑定去代练按钮
        if (orderInfo.saleType == GameCategory.SaleType.SaleType_DD) {
            // Only DD layouts reach this lookup; handleState 0 shows the go-to-DD entry, and any
            // other value hides it.
            final View gotoDdView = rootView.findViewById(R.id.trade_goto_dd);
            if (orderInfo.handleState == 0) {
                gotoDdView.setVisibility(View.VISIBLE);
                gotoDdView.setOnClickListener(new OrderModel(this));
            } else {
                gotoDdView.setVisibility(View.GONE);
            }
        }
        updateButtonBars();
    }

    // 更新所有的按钮栏
    void updateButtonBars() {
        // Accept bar: paid, personal subcontract deal with subcontractState 1, or paid, not yet
        // taken and handleState not 3. Example: paid, personal deal, subcontractState 2 keeps
        // showOperator true, so the operator bar is chosen.
        boolean showAccept = false;
        boolean showOperator = true;
        if (orderInfo.state == OrderInfo.STATE_PAID) {
            if (orderInfo.identity == OrderInfo.IdentityType.EnIdentity_Subcontract_Personal_Deal) {
                if (orderInfo.subcontractState == 1) {
                    showAccept = true;
                    showOperator = false;
                }
            } else if (!orderInfo.takenOrder && orderInfo.handleState != 3) {
                // 待接单
                showAccept = true;
                showOperator = false;
            }
        }
        // States 99 and 100 hide both bars, whatever the checks above decided.
        if (orderInfo.state == 99 || orderInfo.state == 100) {
            showAccept = false;
            showOperator = false;
        }

        LinearLayout acceptLayout = (LinearLayout) controlLayout.findViewById(R.id.order_accept_bar);
        LinearLayout operatorLayout = (LinearLayout) controlLayout.findViewById(R.id.order_operator_bar);
        // Both bars are hidden first, so a reload that changes state never leaves the old bar
        // showing.
        acceptLayout.setVisibility(View.GONE);
        operatorLayout.setVisibility(View.GONE);

        if (showAccept) {
            this.showAcceptButtons();
        } else if (showOperator) {
            this.showOperatorButtons();
        }

        // The helper stays from an earlier load even if the order has since left states 99 and
        // 100, so its buttons are updated anyway.
        if (refundHelper != null){
            refundHelper.updateButtons();
        }
    }

    //显示(接单,拒单)按钮
    void showAcceptButtons() {
        LinearLayout layout = (LinearLayout) controlLayout.findViewById(R.id.order_accept_bar);
        layout.setVisibility(View.VISIBLE);

        // The same condition updateButtonBars uses for subcontracted personal deals.
        boolean isPersonalDeal =
                orderInfo.identity == OrderInfo.IdentityType.EnIdentity_Subcontract_Personal_Deal &&
                orderInfo.subcontractState == 1;

        // 接单（开始处理）
        Button acceptButton = (Button)layout.findViewById(R.id.seller_agree_btn);
        acceptButton.setVisibility(View.VISIBLE);
        if (mode == 1) {
            acceptButton.setText("开始接单");
        } else {
            acceptButton.setText("开始处理");
        }

        // 拒绝
        Button declineButton = (Button)layout.findViewById(R.id.seller_decline_btn);
        declineButton.setVisibility(View.VISIBLE);

        // Personal deals skip the confirm dialog: accept takes the order at once and decline opens
        // the refund page. Every other case confirms first.
        if (isPersonalDeal ) {
            acceptButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    takeOrder();
                }
            });

            // 拒绝接单
            declineButton.setText("拒绝接单");
            declineButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    applyRefund();
                }
            });
        } else {
            acceptButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmAccept(true);
                }
            });

            declineButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmAccept(false);
                }
            });
        }

        // Listeners are set first and then decline is hidden for any non-DD order, so only DD
        // orders can be declined here.
        if (orderInfo.saleType != GameCategory.SaleType.SaleType_DD) {
            declineButton.setVisibility(View.GONE);
        }
    }

    // 显示(拍照留证,确认发货)按钮
    void showOperatorButtons() {
        LinearLayout layout = (LinearLayout) controlLayout.findViewById(R.id.order_operator_bar);
        // The bar was already hidden by updateButtonBars, so returning leaves it hidden for unpaid
        // orders and for tradeType 1.
        if (orderInfo.state != OrderInfo.STATE_PAID || orderInfo.tradeType == 1) {

            return;
        }
        layout.setVisibility(View.VISIBLE);

        //拍摄交易证明
        Button evidenceBtn = (Button) rootView.findViewById(R.id.trade_photograph_evidence);
        Button saleConfirmButton = (Button) rootView.findViewById(R.id.seller_confirm_send);
        evidenceBtn.setVisibility(View.VISIBLE);
        evidenceBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPhotoEvidenceDialog();
            }
        });

        // 确认发货
        saleConfirmButton.setVisibility(View.VISIBLE);
        saleConfirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDelivery();
            }
        });

        Button ddProblemBtn = (Button) rootView.findViewById(R.id.dd_problem_btn);
        if (orderInfo.saleType == GameCategory.SaleType.SaleType_DD) {
            ddProblemBtn.setVisibility(View.VISIBLE);
            // The problem button opens the exception page, for DD orders only.
            ddProblemBtn.setOnClickListener(new RequestProgressFeedbackManger(this));
        } else {
            ddProblemBtn.setVisibility(View.GONE);
        }
    }

    // 接单
    void takeOrder() {
        showLoading(true, false);

        String urlPath = ApiRequest.baseUrl + "/mall/index.php/order/take_order";
        // The path, true and 1 are passed to AdjustPriceRequest as they stand.
        AdjustPriceRequest request = new AdjustPriceRequest(urlPath, true, 1);
        request.addParam("orderno", orderInfo.orderNo);
        request.setCallback(new HttpClient.ResultCallback() {
            @Override
            public void onResult(int state, String message) {
                showLoading(false, false);

                // 1 means success: the page reloads and the list refreshes. Otherwise the server
                // text is appended, e.g. "订单已取消" gives "接单失败.订单已取消".
                if (state == 1) {
                    loadOrderDetail(false);
                    ToastUtil.show(getActivity(), "接单成功.");

                    orderListFragment.refreshOrders(true);
                } else {
                    String msg = "接单失败.";
                    if (message.length() > 0) {
                        msg = msg + message;
                    }
                    ToastUtil.show(getActivity(), msg);
                }
            }
        });
        request.send();
    }

    //申请退款
    void applyRefund()
    {
        // 退款(拒绝接单)
        OrderMenuDialog refundCallback = new OrderMenuDialog(this);

        ApplyRefundFgt refundFgt = new ApplyRefundFgt();
        // 2 is the same mode value RefundInfoHelper receives.
        refundFgt.setData(refundCallback, orderInfo, 2);
        FragmentNavigator.open(this, refundFgt, 0, false);
    }

    // 打开去代练
    void openDdDetail() {
        SellerDDDetailFragment detailFragment = new SellerDDDetailFragment(orderInfo);

        FragmentNavigator.open(this, detailFragment, 0, false);
    }

    @Override
    public void onAction(int id) {

        // 0 is the only action handled; the title bar is rebuilt before the request and again
        // after a successful parse.
        if (id == 0) {
            if (isRootLevel == false) {
                // 更新更多按钮
                initTitleBar();
                loadOrderDetail(true);
            } else {
                getActivity().onBackPressed();
            }
        }
    }

    //确认发货
    void confirmDelivery() {
        String confirmMsg = "确定已经发货给买家？并拍照留证了";
        // DD orders confirm that the boosting service is done; others confirm shipment.
        if (orderInfo.saleType == GameCategory.SaleType.SaleType_DD) {
            confirmMsg = "您确定已完成指定代练服务？并拍照留证了";
        }

        ConfirmDialog confirmDialog = new ConfirmDialog(getActivity(), confirmMsg, new ConfirmDialog.ConfirmDialogListener() {
            @Override
            public void onConfirm() {
                // Delivery is confirmed only through the snapshot page; its return closes this
                // page.
                openSnapshot(REQUEST_CODE_SNAPSHOT);
            }

            @Override
            public void onCancel() {
            }
        });
        confirmDialog.show(rootView);
    }

    // 拍照留证
    void showPhotoEvidenceDialog() {

        String info = "把交易信息拍下来，做为纠纷处理证据。如果没有，您将承担全责！";
        ConfirmDialog confirmDialog = new ConfirmDialog(getActivity(), info, new ConfirmDialog.ConfirmDialogListener() {
                    @Override
                    public void onConfirm() {
                        openSnapshot(REQUEST_CODE_EVIDENCE);
                    }

                    @Override
                    public void onCancel() {
                    }
                });
        confirmDialog.setConfirmText("去拍照");
        confirmDialog.show(rootView);
    }

    private void openSnapshot(int requestCode) {
        // Opens SnapshotFragment inside CommonFragmentActivity with the order number; DeliverKey
        // is true only for the delivery flow.
        Intent intent = CommonFragmentActivity.createIntent(getActivity(), SnapshotFragment.class.getName());
        intent.putExtra("OrderNoKey", orderInfo.orderNo);
        intent.putExtra("DeliverKey", requestCode == REQUEST_CODE_SNAPSHOT);
        // Recorded before launch, because the result carries only the shared request code.
        pendingRequest = requestCode;
        startActivityForResult(intent, this.requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code and data are not read, so returning from a delivery snapshot refreshes
        // the list and closes the page however the snapshot page ended; returning from an evidence
        // snapshot does nothing here.
        if (requestCode == this.requestCode) {
            if (REQUEST_CODE_SNAPSHOT == pendingRequest) {
                orderListFragment.refreshOrders(true);
                getActivity().onBackPressed();
            }
        }
    }


    void openEntrustTrade() {
        final SellerEntrustTradeFgt fragment = new SellerEntrustTradeFgt();
        // Opens the entrust page in edit mode (true) for this order.
        fragment.setData(orderInfo, true, new SellerEntrustTradeFgt.SellerEntrustTradeListener() {
            @Override
            public void onSellerEntrustTrade(boolean isEntrustTrade) {

            }
        });
        FragmentNavigator.open(this, fragment, 0, false);
    }

    // 绑定委托交易信息
    void bindEntrustTrade() {

        LinearLayout entrustTradeLayout = (LinearLayout) rootView.findViewById(R.id.entrust_trade_ll);
        // The section shows only for normal orders in the paid state whose identity is normal or
        // distributing owner.
        if (orderInfo.saleType != GameCategory.SaleType.SaleType_Normal || orderInfo.state != OrderInfo.STATE_PAID
                || (orderInfo.identity != OrderInfo.IdentityType.EnIdentity_Owner_Normal
                && orderInfo.identity != OrderInfo.IdentityType.EnIdentity_Owner_Distribute)) {
            entrustTradeLayout.setVisibility(View.GONE);
            return;
        }

        entrustTradeLayout.setVisibility(View.VISIBLE);
        TextView entrustTipView = (TextView) rootView.findViewById(R.id.entrust_trade_tip_tv);
        // tradeType 1 shows the "修改委托游戏账号" tip with no icon; any other type sets the unchecked
        // icon and then hides the section again.
        if (orderInfo.tradeType == 1) {
            entrustTipView.setText("修改委托游戏账号");
            entrustTipView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        } else {
            entrustTipView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_check_off, 0, 0, 0);
            entrustTradeLayout.setVisibility(View.GONE);
        }

        LinearLayout entrustTrade = (LinearLayout) rootView.findViewById(R.id.order_entrust_trade);
        // The click handler is attached in both branches, whether the section ends up visible or
        // not.
        entrustTrade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openEntrustTrade();
            }
        });
    }


    void showOrderOptions(List<String> menu, View parentView) {
        OrderMoreMenu.show(getActivity(), parentView, menu, new OrderMoreMenu.MenuListener() {
            @Override
            public OrderInfo.OrderRole getOrderUserType() {
                // Tells the menu it is acting for the seller.
                return OrderInfo.OrderRole.EnOrderRole_Seller;
            }
        });
    }

    // 是否确认要接单
    void confirmAccept(boolean isAccept) {
        // The flag picks both the question text and the action run on confirm: takeOrder or the
        // refund page.
        String confirmMsg = "确定不接此单";
        if (isAccept) {
            confirmMsg = "确定接单";
        }
        ConfirmDialog confirm = new ConfirmDialog(getActivity(), confirmMsg, new ConfirmDialog.ConfirmDialogListener() {
            @Override
            public void onConfirm() {
                if (isAccept) {
                    takeOrder();
                } else {
                    applyRefund();
                }
            }

            @Override
            public void onCancel() {
            }
        });
        confirm.show(rootView);
    }

    @Override
    public void onRefresh(int code) {
        // The request code is not read; any return counts.
        pendingRefresh = true;
        // Shown again: the page that closed may have changed the order, so it reloads, unless it
        // has reloaded already or it closes too.
        rootView.post(new Runnable() {
            @Override
            public void run() {
                // Runs after the current message; skipped if a load has cleared the flag or the
                // fragment is no longer active.
                if (pendingRefresh && isActive()) {
                    onAction(0);
                }
            }
        });
    }

    /**
     * Click handler for the go-to-DD entry; it keeps a strong reference to the fragment and calls
     * back into it.
     */
    static class OrderModel implements View.OnClickListener {
        private final SellerOrderDetailFgt fgt;

        OrderModel(SellerOrderDetailFgt fgt) {
            this.fgt = fgt;
        }

        @Override
        public void onClick(View v) {
            fgt.openDdDetail();
        }
    }

    static class RequestProgressFeedbackManger implements View.OnClickListener {
        private final SellerOrderDetailFgt fgt;

        RequestProgressFeedbackManger(SellerOrderDetailFgt fgt) {
            this.fgt = fgt;
        }

        @Override
        public void onClick(View v) {
            SellerOrderExceptionSelectFrag select = new SellerOrderExceptionSelectFrag();
            // Reads orderInfo at click time, so the exception page gets the most recently parsed
            // order.
            select.setOrder(fgt.orderInfo);
            FragmentNavigator.open(fgt, select, 0, false);
        }
    }

    /**
     * Callback for the refund page opened by applyRefund: on ok it refreshes the list and closes
     * this page, and on failure it leaves this page open without reloading.
     */
    static class OrderMenuDialog implements ApplyRefundFgt.ApplyRefundCallback {
        private final SellerOrderDetailFgt fgt;

        OrderMenuDialog(SellerOrderDetailFgt fgt) {
            this.fgt = fgt;
        }

        @Override
        public void onResult(boolean ok) {
            if (ok) {
                fgt.orderListFragment.refreshOrders(true);
                fgt.getActivity().onBackPressed();
            }
        }
    }
}
