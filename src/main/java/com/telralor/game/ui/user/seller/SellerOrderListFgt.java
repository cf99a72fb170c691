/*
 * Shows a seller's or worker's orders in five swipeable tabs, fetching each tab's orders from the
 * mall server and letting the user take, open, follow refunds of, or start and stop live streaming
 * on an order. A ViewPager with a TabPageIndicator builds one pull-list page per tab, and each
 * page's ListView is fed by an OrderListAdapter bound to that tab's entry in orderLists.
 * selectedTab is the shared cursor: loadOrderList, parseOrders, updateEmptyState and
 * showCurrentList all act on it, so it must be set before the view is created and updated before a
 * tab is shown. The loaded flags make a tab fetch only when it is first shown or after
 * clearOrderLists resets them. Network replies come back through the nested callback classes,
 * which hide the loading indicator and then redraw the current tab.
 */
package com.telralor.game.ui.user.seller;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telralor.game.GameApp;
import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.dd.R;
import com.telralor.game.account2.RoleManager;
import com.telralor.game.account2.UserInfo;
import com.telralor.game.core.AdjustPriceRequest;
import com.telralor.game.core.goods.OrderService;
import com.telralor.game.core.trade.TradeTypeFormatter;
import com.telralor.game.data.order.OrderInfo;
import com.telralor.game.home.data.MallMessageManager;
import com.telralor.game.master.game.category.GameCategory;
import com.telralor.game.master.goods.GoodsDetail;
import com.telralor.game.master.net.HttpClient;
import com.telralor.game.master.region.RegionUtil;
import com.telralor.game.net.ApiRequest;
import com.telralor.game.util.FragmentNavigator;
import com.telralor.game.utils.IntParser;
import com.telralor.game.roots.FragmentRoot;
import com.telralor.game.ui.common.VerticalScrollTextView;
import com.telralor.game.ui.component.PullRefreshController;
import com.telralor.game.ui.component.pulltorefresh.PullToRefreshBase;
import com.telralor.game.ui.component.pulltorefresh.PullToRefreshListView;
import com.telralor.game.ui.main.ActionBarHelper;
import com.telralor.game.ui.pageindicator.TabPageIndicator;
import com.telralor.game.ui.user.player.RefundInfoHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SellerOrderListFgt extends FragmentRoot {

    private static final Logger LOG = Logger.getLogger(SellerOrderListFgt.class);

    public static final String PAGE_TYPE_KEY = "pagetype";

    /**
     * The TAB values are page positions in the pager and indexes into tabTitleIds, orderLists,
     * listAdapters and the other per-tab arrays, so their order must match tabTitleIds;
     * TAB_UNKNOWN is only the starting value of selectedTab.
     */
    public static final int TAB_UNKNOWN = -1;
    public static final int TAB_ACCEPT = 0;
    public static final int TAB_TO_SEND = 1;
    public static final int TAB_CONFIRM = 2;
    public static final int TAB_TO_REFUND = 3;
    public static final int TAB_COMPLETE = 4;
    /**
     * Sizes every per-tab array and is the pager's page count.
     */
    public static final int TAB_COUNT = 5;
    public static final String SELLER_IDENTIFY_KEY = "Seller_Identify_Key";

    /**
     * Role values for setRole; the role picks the list endpoint, the title text, the first tab's
     * title, how paid orders are split and the item status text.
     */
    public static final int TYPE_SELLER = 0;
    public static final int TYPE_WORKER = 1;

    View rootView;
    /**
     * Titles in tab order; getPageTitle replaces the first one with wait_process when the role is
     * seller.
     */
    int[] tabTitleIds = { R.string.accept_order, R.string.to_send, R.string.orderconfirm, R.string.to_refund,
            R.string.ordercomplete };
    int selectedTab = TAB_UNKNOWN;
    int role = TYPE_SELLER;

    OrderPagerAdapter pagerAdapter = new OrderPagerAdapter();
    TabPageIndicator tabIndicator = null;

    /**
     * These three arrays are filled by createPage only when the pager instantiates that page, and
     * their entries stay null until then.
     */
    private LinearLayout[] tabLayouts = new LinearLayout[TAB_COUNT];
    private PullRefreshController[] listHelpers = new PullRefreshController[TAB_COUNT];
    private ListView[] listViews = new ListView[TAB_COUNT];
    OrderListAdapter[] listAdapters = new OrderListAdapter[TAB_COUNT];
    /**
     * loaded[i] becomes true as soon as a fetch for tab i starts; showCurrentList then shows the
     * cached list instead of fetching again, until clearOrderLists resets the flag.
     */
    private boolean[] loaded = new boolean[TAB_COUNT];

    /**
     * One list per tab, created in the constructor; adapters read these lists directly, so they
     * are cleared and refilled in place rather than replaced.
     */
    List<List<OrderInfo>> orderLists = new ArrayList<List<OrderInfo>>();

    // Lets the listener classes of this package reach the private members below
    static void callToggleLive(SellerOrderListFgt fgt, View view, OrderInfo orderInfo, boolean bBegin) {
        fgt.toggleLive(view, orderInfo, bBegin);
    }

    /**
     * force true skips the take-order and DD-detail branches of dispatchOrderAction and goes
     * straight to the order detail page.
     */
    static void callOpenOrder(SellerOrderListFgt fgt, OrderInfo orderInfo, boolean force) {
        fgt.openOrder(orderInfo, force);
    }

    public SellerOrderListFgt() {
        super(LOG);

        // Each tab gets its list and adapter up front so that pages created later by the pager can
        // bind to them and parseOrders can append to any tab's list.
        for (int i = 0; i < TAB_COUNT; i++) {
            orderLists.add(new ArrayList<OrderInfo>());
            listAdapters[i] = new OrderListAdapter(i);
            loaded[i] = false;
        }
    }

    /**
     * Must be given a value from TAB_ACCEPT to TAB_COMPLETE before the view is created, because
     * initViews passes it to the indicator and loadOrderList uses it as an array index.
     */
    public void setSelectedTab(int selectedTab) {
        this.selectedTab = selectedTab;
    }

    /**
     * Set before the view is created so that the title, tab titles, request URL, parameters and
     * item status text all use the same role.
     */
    public void setRole(int nRole) {
        role = nRole;
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.player_order_fragment, container, false);
        initViews();
        return rootView;
    }

    private void initViews() {
        initTitleBar();
        initBroadcast();

        ViewPager pager = (ViewPager) rootView.findViewById(R.id.pager_order);
        pager.setAdapter(pagerAdapter);
        pager.setVisibility(View.VISIBLE);

        tabIndicator = (TabPageIndicator) rootView.findViewById(R.id.indicator_order);
        tabIndicator.setViewPager(pager);
        tabIndicator.setVisibility(View.VISIBLE);
        tabIndicator.setCurrentItem(selectedTab);
        tabIndicator.setOnPageChangeListener(new TabPageChangeListener(this));

        // The first fetch targets the tab chosen by setSelectedTab; other tabs fetch when first
        // selected through TabPageChangeListener.
        this.loadOrderList();
    }

    void showCurrentList() {
        // A tab already fetched is redrawn from its cached list without a network call; a tab not
        // yet fetched, or reset by clearOrderLists, starts a request whose callback calls
        // updateEmptyState.
        if (loaded[selectedTab]) {
            this.updateEmptyState();
        }
        else {
            this.loadOrderList();
        }
    }

    void updateEmptyState() {
        // Swaps between the pull list and the order_error_info_ll panel of the selected page, so
        // that page must already exist from createPage; notifyDataSetChanged runs only in the
        // non-empty branch, which is also how LiveToggleCallback redraws a changed live button.
        if (orderLists.get(selectedTab).size() == 0) {
            listHelpers[selectedTab].setVisibility(View.GONE);
            LinearLayout emptyLayout = (LinearLayout) tabLayouts[selectedTab].findViewById(R.id.order_error_info_ll);
            emptyLayout.setVisibility(View.VISIBLE);
        }
        else {
            listHelpers[selectedTab].setVisibility(View.VISIBLE);
            LinearLayout emptyLayout = (LinearLayout) tabLayouts[selectedTab].findViewById(R.id.order_error_info_ll);
            emptyLayout.setVisibility(View.GONE);

            listAdapters[selectedTab].notifyDataSetChanged();
        }
    }

    private void initBroadcast() {
        // The seller-order messages are used here. The bar stays hidden when there are none.
        MallMessageManager.MallMessageGroup orderMessages = MallMessageManager.getInstance().getMessageGroup(MallMessageManager.CATEGORY_ORDER_SELLER);
        if (orderMessages != null) {
            ArrayList<String> broadcast = orderMessages.getMessageTitles();
            if (broadcast.size() > 0) {
                rootView.findViewById(R.id.broadcast_ll).setVisibility(View.VISIBLE);

                VerticalScrollTextView tv = (VerticalScrollTextView) rootView.findViewById(R.id.broadcast_tv);
                tv.setList(broadcast);
                tv.startScroll();
            }
        }
    }

    @Override
    public void onRefresh(int index) {
        // Reached from onPageSelected after selectedTab was updated; rebuilds the title bar and
        // shows the new tab from cache or by fetching.
        initTitleBar();
        showCurrentList();
    }

    public void refreshOrders(boolean reset) {
        // With reset, every tab's list and loaded flag are cleared so each tab fetches again when
        // next shown; without it, the cached lists are kept.
        if (reset) {
            clearOrderLists();
        }

        // No fetch starts here; TitleBarRefreshListener and OrderListCallbackTake call
        // showCurrentList next, which reloads the selected tab because its loaded flag was
        // cleared.
        RoleManager.notifyUserDataChanged(5);
    }

    void initTitleBar() {
        // A new helper is built on every call, from initViews and from each onRefresh, so the
        // title and refresh button are set again whenever the tab changes.
        ActionBarHelper titleBar = new ActionBarHelper(getActivity());

        titleBar.init();

        if (role == TYPE_SELLER) {
            titleBar.setTitle("销售订单");
        }
        else {
            titleBar.setTitle("接到的订单");
        }

        // The right button clears all tabs and reloads the current one through
        // TitleBarRefreshListener.
        titleBar.setRightButton(R.drawable.default_ptr_rotate, new TitleBarRefreshListener(this));
    }

    private void openOrder(OrderInfo orderInfo, boolean force) {
        int downloadState = 0;
        OrderService orderService = GameApp.getOrderService(null);

        // The cached goods detail is used only when the service reports download state 1 and a
        // detail exists; otherwise the detail is requested first and OrderDetailCallback continues
        // with dispatchOrderAction once it arrives, or shows a toast on failure.
        downloadState = orderService.getDownloadState(orderInfo.dbNo);
        GoodsDetail goodsDetail = orderService.getGoodsDetail(orderInfo.dbNo);
        if (downloadState == 1 && goodsDetail != null) {
            dispatchOrderAction(orderInfo, force);
        }
        else {
            // Hidden again by OrderDetailCallback in both its success and failure paths.
            showLoading(true, false);

            // 先获取订单详细数据，再进行操作
            orderService.requestGoodsDetail(orderInfo.dbNo, new OrderDetailCallback(this, orderInfo, force));
        }
    }

    final void dispatchOrderAction(OrderInfo orderInfo, boolean force) {
        // With force false, as from tapping a row, a paid order not yet taken is taken, and a
        // DD-sale order whose deliverType is not 1 opens SellerDDDetailFragment; everything else
        // falls through to the detail page. With force true, from the view-detail and refund
        // buttons, the detail opens directly, so viewing a paid untaken order from the accept tab
        // does not take it.
        if (force == false) {
            if (orderInfo.state == OrderInfo.STATE_PAID && !orderInfo.takenOrder) {
                this.takeOrder(orderInfo);
                return;
            }
            else if (orderInfo.saleType == GameCategory.SaleType.SaleType_DD && orderInfo.deliverType != 1) {
                // 代练模式
                showDDDetail(orderInfo);
                return;
            }
        }

        // 直接显示订单详细数据
        showOrderDetail(orderInfo);
    }

    void showOrderDetail(OrderInfo orderInfo) {
        SellerOrderDetailFgt fgt = new SellerOrderDetailFgt();
        // Hands this fragment, the role and the order to the detail page before it is opened.
        fgt.setData(this, role, orderInfo);
        FragmentNavigator.open(this, fgt, 0, false);
    }

    void takeOrder(OrderInfo orderInfo) {
        showLoading(true, false);

        // Posts the order number to take_order; on success OrderListCallbackTake clears every tab
        // and reloads the current one, and once the server reports the order as taken, parseOrders
        // files it under the to-send tab unless the subcontract condition still marks it waiting.
        String url = ApiRequest.baseUrl + "/mall/index.php/order/take_order";
        AdjustPriceRequest request = new AdjustPriceRequest(url, true, 1);
        request.addParam("orderno", orderInfo.orderNo);

        request.setCallback(new OrderListCallbackTake(this));
        request.send();
    }

    void showDDDetail(OrderInfo orderInfo) {
        FragmentNavigator.open(this, new SellerDDDetailFragment(orderInfo), 0, false);
    }

    void loadOrderList() {
        int state = 0;

        // The flag is set before the reply arrives, so returning to this tab while the request is
        // pending shows the cached list instead of starting a second request.
        loaded[selectedTab] = true;
        showLoading(true, false);

        // Maps the tab to the server's state filter: accept and to-send both ask for 1 and are
        // split afterwards in parseOrders, confirm asks for 2, to-refund for 99 and complete for
        // 3; any other index leaves state at 0.
        switch (selectedTab) {
            case TAB_ACCEPT:
            case TAB_TO_SEND: // 待发货和接单在一起
                state = 1;
                break;
            case TAB_CONFIRM:
                state = 2;
                break;
            case TAB_TO_REFUND:
                state = 99;
                break;
            case TAB_COMPLETE:
                state = 3;
                break;
        }

        String url = ApiRequest.baseUrl + "/mall/index.php/order/list_seller_orders";
        // Workers use list_worker_orders; sellers use list_seller_orders and also send
        // exclude_worker=1.
        if (role == TYPE_WORKER) {
            url = ApiRequest.baseUrl + "/mall/index.php/order/list_worker_orders";
        }

        List params = new ArrayList<>();
        UserInfo userInfo = GameApp.getUserManager(getActivity()).getUserInfo();
        params.add(new BasicNameValuePair("roleinstudio", String.valueOf(userInfo.getRoleInStudio())));
        params.add(new BasicNameValuePair("state", String.valueOf(state)));
        if (role == TYPE_SELLER) {
            params.add(new BasicNameValuePair("exclude_worker", "1"));
        }

        // OrderListCallback hides the loading indicator, parses the body and redraws the selected
        // tab; on failure it shows a toast and redraws with whatever is cached.
        GameApp.getHttpClient(getActivity()).post(url, params, true, new OrderListCallback(this));
    }

    void clearOrderLists() {
        // Lists are cleared in place so the adapters keep their references to them.
        for (int i = 0; i < TAB_COUNT; i++) {
            orderLists.get(i).clear();
            loaded[i] = false;
        }
    }

    void parseOrders(String msg) {
        try {
            // Only the selected tab's list is emptied first; orders in other states are appended
            // to their own tab's list.
            orderLists.get(selectedTab).clear(); // 对于某一tab的数据，不需要累加

            JSONObject obj = new JSONObject(msg);
            JSONArray items = obj.getJSONArray("items");
            int nCount = items.length();
            for (int i = 0; i < nCount; i++) {
                JSONObject item = items.getJSONObject(i);
                OrderInfo info = new OrderInfo(2);
                info.parseJson(item);

                switch (info.state) {
                    case OrderInfo.STATE_PAID:
                    {
                        // true: 待接单, false: 进行中
                        boolean waitingAccept = true;
                        // && binds tighter than ||, so a seller's paid order with takenOrder false
                        // is waiting; a taken one is waiting only if dealType is 2, identity is
                        // EnIdentity_Subcontract_Personal_Deal and subcontractState is 1. For a
                        // worker, only that subcontract condition makes an order waiting.
                        if (info.takenOrder == false && role == TYPE_SELLER
                                || (info.dealType == 2
                                && info.identity == OrderInfo.IdentityType.EnIdentity_Subcontract_Personal_Deal
                                && info.subcontractState == 1)) {
                            waitingAccept = true;
                        }
                        else {
                            waitingAccept = false;
                        }

                        // Paid orders go only into whichever of the two state-1 tabs is selected;
                        // a paid order in the reply of any other tab is dropped.
                        if (selectedTab == TAB_ACCEPT) // 待接单
                        {
                            if (waitingAccept) {
                                orderLists.get(TAB_ACCEPT).add(info);
                            }
                        }
                        else if (selectedTab == TAB_TO_SEND) {
                            if (!waitingAccept) {
                                orderLists.get(TAB_TO_SEND).add(info);
                            }
                        }

                        break;
                    }

                    // Other states go to their matching tab whichever tab asked; states 99 and 100
                    // both go to the to-refund tab, and unmatched states are dropped.
                    case OrderInfo.STATE_IN_PROGRESS:
                        orderLists.get(TAB_CONFIRM).add(info);
                        break;
                    case 99:
                    case 100:
                        orderLists.get(TAB_TO_REFUND).add(info);
                        break;
                    case OrderInfo.STATE_COMPLETED:
                        orderLists.get(TAB_COMPLETE).add(info);
                        break;
                    default:
                        break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads its tab's list from orderLists by index on every call, so it shows whatever
     * parseOrders last stored once notifyDataSetChanged runs.
     */
    class OrderListAdapter extends BaseAdapter {
        private int nTabIndex = -1;

        public OrderListAdapter(int tabIndex) {
            nTabIndex = tabIndex;
        }

        @Override
        public int getCount() {
            return orderLists.get(nTabIndex).size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        private View createItemView() {
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            View view = inflater.inflate(R.layout.seller_order_list_item, null);
            return view;
        }

        /**
         * getView reuses row views, so each field that depends on the order is set again on every
         * call.
         */
        private void bindItem(View view, int position) {
            final OrderInfo orderInfo = getOrder(position);

            if (orderInfo != null) {
                UserInfo userInfo = GameApp.getUserManager(null).getUserInfo();

                // 设置点击事件
                view.setOnClickListener(new OrderItemClickListener(this, orderInfo));

                // 是否显示交易类型（物品交易还是代练交易）
                view.findViewById(R.id.order_trade_type_ll).setVisibility(
                        orderInfo.saleType == GameCategory.SaleType.SaleType_Normal ? View.VISIBLE : View.GONE);

                // 设置交易类型
                TextView saleTypeView = (TextView) view.findViewById(R.id.order_sale_type);
                if (orderInfo.saleType == GameCategory.SaleType.SaleType_Normal) {
                    saleTypeView.setText("物品");
                }
                else if (orderInfo.saleType == GameCategory.SaleType.SaleType_DD) {
                    saleTypeView.setText("代练");
                }
                else if (orderInfo.saleType == GameCategory.SaleType.SaleType_CDKey) {
                    saleTypeView.setText("礼包");
                }
                else {
                    saleTypeView.setText("其它");
                }

                // 设置标题
                String title = orderInfo.title;
                TextView titleView = (TextView) view.findViewById(R.id.order_title);
                titleView.setText(title);

                TextView addInfo = (TextView) view.findViewById(R.id.order_tip_add_info);
                addInfo.setVisibility(View.GONE);

                // 设置操作按钮
                Button dealBtn = (Button) view.findViewById(R.id.order_dealbtn);

                switch (orderInfo.state) {
                    case OrderInfo.STATE_PAID:
                        // In the accept tab the button opens the detail with force true; in other
                        // tabs a paid order gets a label by sale type and a DealClickListener,
                        // which acts like a row tap.
                        if (nTabIndex == TAB_ACCEPT) {
                            dealBtn.setText("查看详情");

                            dealBtn.setOnClickListener(new ViewDetailClickListener(this, orderInfo));
                        }
                        else {
                            if (orderInfo.saleType == GameCategory.SaleType.SaleType_Normal) {
                                dealBtn.setText("查看交易地点");

                                // Only normal-sale paid orders outside the accept tab show the
                                // trade-time line.
                                addInfo.setText("交易时间:" + orderInfo.tradeTime);
                                addInfo.setVisibility(View.VISIBLE);
                            }
                            else if (orderInfo.saleType == GameCategory.SaleType.SaleType_DD) {
                                if (orderInfo.deliverType == 1) {
                                    dealBtn.setText("去发货");
                                }
                                else {
                                    dealBtn.setText("去代练");
                                }
                            }
                            dealBtn.setOnClickListener(new DealClickListener(this, orderInfo));
                        }

                        break;
                    case OrderInfo.STATE_IN_PROGRESS:
                        dealBtn.setVisibility(View.GONE);
                        break;
                    case OrderInfo.STATE_COMPLETED:
                        dealBtn.setVisibility(View.GONE);
                        break;
                    case 99:
                    case 100:
                        // States 99 and 100 get a button that opens the detail with force true,
                        // plus a line from RefundInfoHelper for the order's refundState.
                        dealBtn.setText("查看退款信息");

                        RefundClickListener refundClickListener = new RefundClickListener(this, orderInfo);
                        dealBtn.setOnClickListener(refundClickListener);

                        addInfo.setText(RefundInfoHelper.getRefundText(orderInfo.refundState));
                        addInfo.setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;
                }

                // 设置价格
                TextView priceView = (TextView) view.findViewById(R.id.order_price);
                // The personal-subcontract identity shows subcontractIncome; every other order
                // shows price, both formatted by IntParser and followed by 元.
                if (orderInfo.identity == OrderInfo.IdentityType.EnIdentity_Subcontract_Personal_Deal) {
                    // 自己做单
                    priceView.setText(IntParser.format(orderInfo.subcontractIncome, false) + "元");
                }
                else {
                    // 他人做单
                    priceView.setText(IntParser.format(orderInfo.price, false) + "元");
                }

                // 设置单号
                TextView orderNoView = (TextView) view.findViewById(R.id.order_no);
                orderNoView.setText(orderInfo.orderNo);

                // 设置游戏区服信息
                TextView orderRoleView = (TextView) view.findViewById(R.id.order_game_role);
                orderRoleView.setText(orderInfo.buyerInfo.roleName);

                TextView orderServerView = (TextView) view.findViewById(R.id.order_game_server);
                orderServerView.setText(RegionUtil.getRegionText(orderInfo.buyerInfo));

                String tradeTypeText = TradeTypeFormatter.format(orderInfo.saleType, orderInfo.tradeType,
                        orderInfo.tradeMode);
                TextView orderTradeTypeView = (TextView) view.findViewById(R.id.order_trade_type);
                orderTradeTypeView.setText(tradeTypeText);

                // 订单状态
                TextView orderStatusView = (TextView) view.findViewById(R.id.order_status);
                // The status text depends on the role as well as on the order.
                orderStatusView.setText(OrderInfo.getStatusText(role, orderInfo));

                Button liveBtn = (Button) view.findViewById(R.id.order_zhibo_btn);
                boolean canLive = false;
                // Worked cases: the owner with an empty liveAddress and liveEnabled false cannot
                // stream; the owner with either a liveAddress or liveEnabled can; with no user or
                // another owner the button is never shown.
                if (userInfo != null && userInfo.getId().equals(orderInfo.ownerUserId)
                        && (orderInfo.liveAddress.length() > 0 || userInfo.liveEnabled))
                {
                    canLive = true;
                }
                // Shown only for paid orders that can stream; the text and color then follow the
                // living flag, green for ending and blue for starting.
                liveBtn.setVisibility(orderInfo.state == OrderInfo.STATE_PAID && canLive
                        ? View.VISIBLE : View.GONE);
                if (orderInfo.state == OrderInfo.STATE_PAID && canLive) {
                    if (orderInfo.living) {
                        liveBtn.setText("结束直播");
                        liveBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.color_green));
                    }
                    else {
                        liveBtn.setText("开始直播");
                        liveBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.color_blue));
                    }

                    liveBtn.setOnClickListener(new LiveClickListener(this, orderInfo));
                }
            }
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A recycled row is rebound as is; a new row is inflated only when none is supplied.
            if (view == null) {
                view = createItemView();
            }

            bindItem(view, i);
            return view;
        }

        /**
         * Positions come from getView, which is bounded by getCount over the same list.
         */
        OrderInfo getOrder(int nPos) {
            List<OrderInfo> list = orderLists.get(nTabIndex);
            return list.get(nPos);
        }
    }

    /**
     * living is flipped before the request so the row can show the new state at once;
     * LiveToggleCallback restores bOldState when resultCode is not 1 and then redraws through
     * updateEmptyState.
     */
    private void toggleLive(View v, OrderInfo orderInfo, boolean bBegin) {
        String url;
        if (bBegin) {
            url = ApiRequest.baseUrl + "/mall/index.php/order/zhibo_start";
        }
        else {
            url = ApiRequest.baseUrl + "/mall/index.php/order/zhibo_end";
        }

        boolean bOldState = orderInfo.living;
        orderInfo.living = bBegin;

        AdjustPriceRequest request = new AdjustPriceRequest(url, true, 1);
        request.addParam("orderno", orderInfo.orderNo);

        request.setCallback(new LiveToggleCallback(this, orderInfo, bOldState));
        showLoading(true, false);
        request.send();
    }

    /**
     * Each page is a fresh view from createPage, while the data lives in listAdapters, so a page
     * the pager destroys and recreates shows the same orders.
     */
    class OrderPagerAdapter extends PagerAdapter {

        private OrderPagerAdapter() {
        }

        @Override
        public int getCount() {
            return TAB_COUNT;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key, which is what this identity
            // test expects.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = createPage(position);
            container.addView(view);
            return view;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // A seller's first tab uses wait_process; a worker's keeps accept_order.
            if (position == TAB_ACCEPT && role == TYPE_SELLER) {
                return getString(R.string.wait_process);
            }
            return getString(tabTitleIds[position]);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        private View createPage(int index) {

            LayoutInflater inflater = LayoutInflater.from(getActivity());
            LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.player_order_listview, null);

            // Each instantiation overwrites the tab's slots so updateEmptyState and list access
            // reach the page now in the pager.
            tabLayouts[index] = layout;

            PullToRefreshListView pullListView = (PullToRefreshListView) layout.findViewById(R.id.orderitems_lv);
            // Pulling is set to DISABLED; onPull reloads the selected tab, not this page's own
            // index.
            listHelpers[index] = new SellerOrderListStateView(this, pullListView,
                    PullToRefreshBase.Mode.DISABLED);
            listViews[index] = listHelpers[index].getListView();
            listViews[index].setHeaderDividersEnabled(false);
            // Reuses the tab's long-lived adapter so the cached orders appear at once.
            listViews[index].setAdapter(listAdapters[index]);

            return layout;
        }
    }


    static class TabPageChangeListener implements ViewPager.OnPageChangeListener {
        private final SellerOrderListFgt fgt;

        TabPageChangeListener(SellerOrderListFgt fgt) {
            this.fgt = fgt;
        }

        @Override
        public void onPageSelected(int position) {
            // selectedTab is set before onRefresh because showCurrentList and everything it calls
            // read it.
            fgt.selectedTab = position;
            fgt.onRefresh(position);
        }

        @Override
        public void onPageScrolled(int position, float offset, int offsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    static class TitleBarRefreshListener implements View.OnClickListener {
        private final SellerOrderListFgt fgt;

        TitleBarRefreshListener(SellerOrderListFgt fgt) {
            this.fgt = fgt;
        }

        @Override
        public void onClick(View v) {
            // Clears every tab, then showCurrentList fetches the current tab again since its
            // loaded flag is now false.
            fgt.refreshOrders(true);
            fgt.showCurrentList();
        }
    }

    static class OrderDetailCallback extends ApiRequest.ApiCallback {
        private final SellerOrderListFgt fgt;
        private final OrderInfo order;
        private final boolean force;

        OrderDetailCallback(SellerOrderListFgt fgt, OrderInfo order, boolean force) {
            this.fgt = fgt;
            this.order = order;
            this.force = force;
        }

        @Override
        public boolean isActive() {
            // Reports the fragment's active state to ApiRequest.
            return fgt.isActive();
        }

        @Override
        public void onResult(Object tag, String url, JSONObject json, boolean ok) {
            fgt.hideLoading();
            // On success the order goes through dispatchOrderAction with the original force value;
            // on failure the error text from ApiRequest is shown.
            if (ok) {
                fgt.dispatchOrderAction(order, force);
            } else {
                ToastUtil.show(fgt.getActivity(), ApiRequest.getErrorMessage(json, url, "商品信息获取失败"));
            }
        }
    }

    static class OrderListCallbackTake implements HttpClient.ResultCallback {
        private final SellerOrderListFgt fgt;

        OrderListCallbackTake(SellerOrderListFgt fgt) {
            this.fgt = fgt;
        }

        @Override
        public void onResult(int resultCode, String message) {
            fgt.hideLoading();
            // resultCode 1 means success; otherwise the server message is appended to the failure
            // toast.
            if (resultCode == 1) {
                ToastUtil.show(fgt.getActivity(), "接单成功.");
                fgt.refreshOrders(true);
                fgt.showCurrentList();
            } else {
                ToastUtil.show(fgt.getActivity(), "接单失败." + message);
            }
        }
    }

    static class LiveToggleCallback implements HttpClient.ResultCallback {
        private final SellerOrderListFgt fgt;
        private final OrderInfo order;
        private final boolean oldState;

        LiveToggleCallback(SellerOrderListFgt fgt, OrderInfo order, boolean oldState) {
            this.fgt = fgt;
            this.order = order;
            this.oldState = oldState;
        }

        @Override
        public void onResult(int resultCode, String message) {
            fgt.hideLoading();
            // A failed request restores the earlier living flag; the row is redrawn in both cases.
            if (resultCode != 1) {
                order.living = oldState;
                ToastUtil.show(fgt.getActivity(), message);
            }
            fgt.updateEmptyState();
        }
    }

    static class OrderListCallback implements HttpClient.StringCallback {
        private final SellerOrderListFgt fgt;

        OrderListCallback(SellerOrderListFgt fgt) {
            this.fgt = fgt;
        }

        @Override
        public void onSuccess(String body) {
            fgt.hideLoading();
            // Parsing comes before updateEmptyState so the empty check and the redraw see the new
            // list.
            fgt.parseOrders(body);
            fgt.updateEmptyState();
        }

        @Override
        public void onFailure(int code, String err) {
            fgt.hideLoading();
            ToastUtil.show(fgt.getActivity(), "订单加载失败");
            // The loaded flag stays true after a failure, so reselecting the tab shows the cached
            // list; the title-bar refresh starts a new fetch.
            fgt.updateEmptyState();
        }
    }

    class OrderItemClickListener implements View.OnClickListener {
        private final OrderInfo order;

        OrderItemClickListener(OrderListAdapter adapter, OrderInfo order) {
            this.order = order;
        }

        @Override
        public void onClick(View v) {
            callOpenOrder(SellerOrderListFgt.this, order, false);
        }
    }

    class ViewDetailClickListener implements View.OnClickListener {
        private final OrderInfo order;

        ViewDetailClickListener(OrderListAdapter adapter, OrderInfo order) {
            this.order = order;
        }

        @Override
        public void onClick(View v) {
            callOpenOrder(SellerOrderListFgt.this, order, true);
        }
    }

    /**
     * Inherits the force-false behavior of a row tap.
     */
    class DealClickListener extends OrderItemClickListener {
        DealClickListener(OrderListAdapter adapter, OrderInfo order) {
            super(adapter, order);
        }
    }

    /**
     * Inherits the force-true behavior of the view-detail button.
     */
    class RefundClickListener extends ViewDetailClickListener {
        RefundClickListener(OrderListAdapter adapter, OrderInfo order) {
            super(adapter, order);
        }
    }

    class LiveClickListener implements View.OnClickListener {
        private final OrderInfo order;

        LiveClickListener(OrderListAdapter adapter, OrderInfo order) {
            this.order = order;
        }

        @Override
        public void onClick(View v) {
            // Requests the opposite of the order's current living flag.
            callToggleLive(SellerOrderListFgt.this, v, order, !order.living);
        }
    }

    class SellerOrderListStateView extends PullRefreshController {
        SellerOrderListStateView(OrderPagerAdapter adapter, PullToRefreshListView list, PullToRefreshBase.Mode mode) {
            super(list, mode);
        }

        @Override
        protected void onPull(com.telralor.game.ui.component.PullMode.PullDirection direction) {
            // Reloads whichever tab is selected at pull time.
            loadOrderList();
        }
    }
}
