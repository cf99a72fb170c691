/*
 * Shows the detail screen of one order from the buyer's side and lets the buyer act on it. The
 * layout is picked by sale type, and the title bar, picture and control views are set up. The
 * order detail is then fetched from the server. The response is parsed into the shared orderInfo,
 * which fills the matching section and price rows, and the bottom operator bar is rebuilt for the
 * order state. Button actions open dialogs or other fragments. Their results reload the detail
 * with requestDetail(true), refresh the list fragment with refreshList(-1), or leave through
 * onBackPressed. setOrderData has to run before the view is created, because orderInfo is read
 * straight away.
 */
package com.telralor.game.ui.user.order;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telralor.game.GameApp;
import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.chongnengbase.ext_basic.NamePairsList;
import com.telralor.game.dd.R;
import com.telralor.game.core.picture.PictureLoader;
import com.telralor.game.master.game.category.GameCategory.SaleType;
import com.telralor.game.core.order.deposit.DepositType;
import com.telralor.game.buyer.PayConfig;
import com.telralor.game.master.net.HttpClient;
import com.telralor.game.core.trade.TradeTypeFormatter;
import com.telralor.game.net.ApiRequest;
import com.telralor.game.roots.FragmentRoot;
import com.telralor.game.ui.common.BaseDialog;
import com.telralor.game.ui.common.ConfirmDialog;
import com.telralor.game.ui.common.MessageDialog;
import com.telralor.game.ui.common.view.LoadingImageView;
import com.telralor.game.ui.goodslist.GoodsViewHelper;
import com.telralor.game.ui.main.ActionBarHelper;
import com.telralor.game.ui.user.order.gamesnap.GameSnapHelper;
import com.telralor.game.ui.user.order_exception.OrderExceptionHistory;
import com.telralor.game.ui.user.player.ApplyRefundFgt;
import com.telralor.game.ui.user.player.CdKeyLoader;
import com.telralor.game.ui.user.player.DdRequireHelper;
import com.telralor.game.ui.user.player.OrderContactBinder;
import com.telralor.game.ui.user.player.OrderRoleBinder;
import com.telralor.game.ui.user.player.DdExtraInfoBinder;
import com.telralor.game.ui.user.player.DdProcessLoader;
import com.telralor.game.ui.user.player.DdOrderInfoBinder;
import com.telralor.game.ui.user.player.OrderMoreMenu;
import com.telralor.game.ui.user.player.PlayerDDDetailFragment;
import com.telralor.game.ui.user.player.PlayerOrderViewHelper;
import com.telralor.game.ui.user.player.RefundInfoHelper;
import com.telralor.game.ui.user.player.SendMsgFgt;
import com.telralor.game.ui.user.player.SmsNotifyHelper;
import com.telralor.game.ui.user.player.TipSellerFgt;
import com.telralor.game.ui.user.seller.SellerEntrustTradeFgt;
import com.telralor.game.util.FragmentNavigator;
import com.telralor.game.chongnengbase.JsonFields;
import com.telralor.game.util.BrowserOpener;
import com.telralor.game.data.order.OrderInfo;
import com.telralor.game.utils.IntParser;

import java.util.List;

import org.apache.log4j.Logger;
import org.json.JSONObject;

/**
 * Holds the order being shown plus the views and helpers built around it. Most fields stay null
 * until view creation or a later callback fills them.
 */
public class PlayerOrderDetailFgt extends FragmentRoot {

    /**
     * Handed to FragmentRoot through the constructor.
     */
    private static final Logger log = Logger.getLogger(PlayerOrderDetailFgt.class);
    /**
     * Set by setOrderData and then updated in place by parseJson on each detail response. Every
     * binder and button handler reads this one object, so it must be non-null before
     * onCreateContentView runs.
     */
    OrderInfo orderInfo = null;

    /**
     * Whole page inflated for the sale type. Lookups that reach outside a detail section, such as
     * the deposit row or the order_prices_tv text, go through this field.
     */
    View rootView = null;


    /**
     * Created on the first setupOperatorBar call and reused after that. reset is called on it
     * before each rebuild so old buttons do not pile up.
     */
    OperatorBarHelper operatorBar = null;
    /**
     * List screen given by setOrderData. It gets refreshList(-1) after cancel, refund, receive and
     * payment outcomes. onActivityResult and openApplyRefund check it for null; the other callers
     * use it directly.
     */
    PlayerOrderListFgt listFragment = null;

    /**
     * Set only when the inflated layout has a pic_view. Null makes loadPictures skip loading and
     * makes setupCopyButton skip the attach step.
     */
    LoadingImageView picView = null;
    /**
     * Becomes true after a successful refund application. onRefresh then leaves the screen instead
     * of rebuilding the title bar.
     */
    boolean refundApplied = false;

    /**
     * Built by getRefundInfoHelper, which handleDetailResponse calls only for states 99 and 100.
     * refreshButtons updates its buttons only once it exists.
     */
    RefundInfoHelper refundHelper = null;

    /**
     * Parent of both the accept bar and the operator bar. refreshButtons and setupOperatorBar
     * dereference it, so the layout must contain order_control_ll.
     */
    LinearLayout controlLayout = null;

    boolean dataLoaded = false;
    /**
     * Holds the id of the pay button that payOrder disabled, so onActivityResult can find it
     * again. 0 means no button is waiting.
     */
    int pendingViewId = 0;   //待重新启用(setEnable) 的控件id

    public PlayerOrderDetailFgt() {
        super(log);
    }

    /**
     * Must be called before the fragment's view is created. Both objects are stored as given.
     */
    public void setOrderData(PlayerOrderListFgt listFragment, OrderInfo orderInfo) {
        this.listFragment = listFragment;
        this.orderInfo = orderInfo;
    }

    /**
     * The DD and CDKey sale types have their own layouts; every other type, Normal included, uses
     * the wp layout. bindViews runs before setupCopyButton because the latter attaches picView.
     * requestDetail(false) comes last: the view is returned before the data arrives, and the false
     * flag makes the first response also load the pictures.
     */
    @Override
    public View onCreateContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        if (this.orderInfo.saleType == SaleType.SaleType_DD) {
            rootView = inflater.inflate(R.layout.player_dd_order_detail_fgt, container, false);
        } else if (this.orderInfo.saleType == SaleType.SaleType_CDKey) {
            rootView = inflater.inflate(R.layout.player_cdkey_order_detail_fgt, container, false);
        } else {
            rootView = inflater.inflate(R.layout.player_wp_order_detail_fgt, container, false);
        }
        initTitleBar();

        bindViews();

        setupCopyButton();

        requestDetail(false);

        return rootView;
    }


    /**
     * Sets the title for the known states; for any other state the title is left as the helper
     * initialised it. The right button is shown only when OrderMoreMenu returns menu items.
     * onRefresh calls this again so the menu follows changes to the order.
     */
    void initTitleBar() {
        ActionBarHelper titleBar = new ActionBarHelper(getActivity());
        titleBar.init();
        titleBar.showBackButton();
        if (this.orderInfo.state == OrderInfo.STATE_UNPAID) {
            titleBar.setTitle("");
        } else if (this.orderInfo.state == OrderInfo.STATE_PAID) {
            titleBar.setTitle("");
        } else if (this.orderInfo.state == OrderInfo.STATE_IN_PROGRESS) {
            titleBar.setTitle("");
        } else if (this.orderInfo.state == OrderInfo.STATE_COMPLETED) {
            titleBar.setTitle("");
        } else if (this.orderInfo.state == 99) {
            titleBar.setTitle("");
        }

        // Final because the click listener captures it. The list is computed once per call, so
        // later changes to orderInfo reach the menu only after initTitleBar runs again.
        final List<String> menuItems = OrderMoreMenu.getMenuItems(this.orderInfo);
        if (menuItems.size() > 0) {
            titleBar.setRightButton(R.drawable.order_more, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showMoreMenu(menuItems, v);
                }
            });
        } else {
            titleBar.setRightButtonVisible(false);
        }
    }

    /**
     * pic_view is optional per layout, hence the null check. order_control_ll is cast without a
     * check.
     */
    private void bindViews() {
        View v = rootView.findViewById(R.id.pic_view);
        if (v != null) {
            picView = (LoadingImageView) v;
        }
        controlLayout = (LinearLayout) rootView.findViewById(R.id.order_control_ll);
    }

    /**
     * Shows the loading state and posts the order number to /order/detail. The callback's isActive
     * ties delivery to the fragment's own isActive. Pass refresh as false for the first load, so
     * pictures are loaded. Pass true for reloads after payment or a tip, so pictures are not
     * loaded again.
     */
    void requestDetail(final boolean refresh) {
        showLoading(true, false);

        String url = ApiRequest.baseUrl + "/order/detail";
        ApiRequest net = new ApiRequest(url, 1);
        net.addParam("orderno", orderInfo.orderNo);

        net.send(new ApiRequest.ApiCallback() {
            @Override
            public void onResult(Object reqContent, String url, JSONObject json, boolean result) {
                // The loading state is hidden before the result is handled, so it is cleared on
                // both success and failure.
                showLoading(false, false);
                handleDetailResponse(result, json, url);
                // Runs even when handleDetailResponse stopped early, so the buttons are rebuilt
                // from whatever orderInfo currently holds.
                afterDetail(refresh);
            }

            @Override
            public boolean isActive() {
                return PlayerOrderDetailFgt.this.isActive();
            }
        });
    }

    /**
     * On a first load, loadPictures hides the loading state itself once it finishes. On a refresh,
     * it is hidden here, and picture loading is skipped. The buttons are refreshed in both cases.
     */
    private void afterDetail(boolean bRefresh) {
        if (bRefresh) {
            showLoading(false, false);
        } else {
            loadPictures();
        }
        refreshButtons();
    }

    /**
     * Builds the helper once and returns the same instance on later calls, so a reload re-binds
     * the existing helper. When its refund callback reports success, the list is refreshed and the
     * screen is left.
     */
    private RefundInfoHelper getRefundInfoHelper() {
        if (refundHelper != null) {
            return refundHelper;
        } else {
            refundHelper = new RefundInfoHelper(1, this, rootView, orderInfo, new ApplyRefundFgt.ApplyRefundCallback() {
                @Override
                public void onResult(boolean success) {
                    if (success) {
                        listFragment.refreshList(-1);
                        getActivity().onBackPressed();
                    }
                }
            });
            return refundHelper;
        }
    }

    /**
     * With no picView, this only hides the loading state. Otherwise it loads orderInfo.imageUrl.
     * pic_container is made visible, and the first URI shown, only when the loader and its URI
     * array are both non-null; otherwise the container keeps its layout visibility.
     */
    private void loadPictures() {
        boolean hasPicture = picView != null;

        if (hasPicture) {
            PictureLoader.load(orderInfo.imageUrl, new PictureLoader.Callback() {
                @Override
                public boolean isActive() {
                    return PlayerOrderDetailFgt.this.isActive();
                }

                @Override
                public void onLoaded(PictureLoader pictures, boolean result, String msg) {
                    showLoading(false, false);
                    if (pictures != null) {
                        String[] names = pictures.getUris();
                        if (names != null) {
                            rootView.findViewById(R.id.pic_container).setVisibility(View.VISIBLE);
                            picView.setUris(names);
                            picView.showImage(names[0], false);
                        }
                    }
                }
            });
        } else {
            showLoading(false, false);
        }
    }


    /**
     * Picks the toast text by whether msg has any characters. msg must not be null, because
     * length() is called on it.
     */
    void showToast(String msg) {
        if (msg.length() > 0) {
            ToastUtil.show(getActivity(), "" + msg);
        } else {
            ToastUtil.show(getActivity(), "");
        }
    }


    /**
     * The do/while(false) lets each failed step break straight to the end. A failed request toasts
     * the server's error message. A false return from parseJson toasts and binds nothing. On
     * success, the section matching the parsed sale type is filled; any other sale type fills no
     * section. States 99 and 100 also bind the refund info.
     */
    void handleDetailResponse(boolean bResult, JSONObject json, String url) {
        do {
            if (!bResult) {
                String msg = ApiRequest.getErrorMessage(json, url, "");
                showToast(msg);
                break;
            }

            boolean bSuccess;
            bSuccess = orderInfo.parseJson(json);
            if (!bSuccess) {
                showToast("");
                break;
            }

            if (orderInfo.saleType == SaleType.SaleType_Normal) {
                bindNormalDetail(json);
            } else if (orderInfo.saleType == SaleType.SaleType_DD) {
                bindDdDetail(json);
            } else if (orderInfo.saleType == SaleType.SaleType_CDKey) {
                bindCdkeyDetail(json);
            }

            // These are the same two states for which refreshButtons hides the operator bar,
            // leaving the refund helper's buttons in control.
            if (orderInfo.state == 99 || orderInfo.state == 100) {
                getRefundInfoHelper().bind();
            }
            break;
        } while (false);
    }

    /**
     * The parameter rootView shadows the field and points at the detail section. Optional rows are
     * set to VISIBLE or GONE on every call, so a reload corrects rows left from an earlier
     * response. For example, a buy_discount of "5" shows its row as "-5", while "0" or a missing
     * key (default "0") hides it.
     */
    private void bindPriceInfo(View rootView, JSONObject json) {
        String strVal = JsonFields.getString(json, "price", "0");
        ((TextView) rootView.findViewById(R.id.orderdetail_buy_price)).setText(strVal + "");

        View row;

        strVal = JsonFields.getString(json, "buy_discount", "0");
        if (IntParser.toInt(strVal) == 0) {
            rootView.findViewById(R.id.orderdetail_discount_ll).setVisibility(View.GONE);
        } else {
            rootView.findViewById(R.id.orderdetail_discount_ll).setVisibility(View.VISIBLE);
            ((TextView) rootView.findViewById(R.id.orderdetail_discount)).setText("-" + strVal + "");
        }

        //优惠券
        strVal = JsonFields.getString(json, "total_discount", "0");
        // The coupon row follows the same rule, driven by total_discount.
        if (IntParser.toInt(strVal) == 0) {
            rootView.findViewById(R.id.orderdetail_coupon_discount_ll).setVisibility(View.GONE);
        } else {
            rootView.findViewById(R.id.orderdetail_coupon_discount_ll).setVisibility(View.VISIBLE);
            ((TextView) rootView.findViewById(R.id.orderdetail_coupon_discount)).setText("-" + strVal + "");
        }

        // A non-zero buyer_fees value is shown with a plus sign after formatting by
        // IntParser.format.
        strVal = JsonFields.getString(json, "buyer_fees", "0");
        if (IntParser.toInt(strVal) == 0) {
            rootView.findViewById(R.id.orderdetail_service_fee_ll).setVisibility(View.GONE);
        } else {
            rootView.findViewById(R.id.orderdetail_service_fee_ll).setVisibility(View.VISIBLE);
            ((TextView) rootView.findViewById(R.id.orderdetail_service_fee)).setText("+" + IntParser.format(strVal, false) + "");
        }

        row = rootView.findViewById(R.id.orderdetail_add_chajia_ll);
        // Uses the parsed orderInfo field, not the JSON. A zero or negative addChajia hides the
        // row.
        if (orderInfo.addChajia > 0) {
            row.setVisibility(View.VISIBLE);
            ((TextView) row.findViewById(R.id.orderdetail_add_chajia)).setText("+" + IntParser.format(orderInfo.addChajia, false) + "");
        } else {
            row.setVisibility(View.GONE);
        }

        View adjustMoneyView = rootView.findViewById(R.id.orderdetail_adjust_money_ll);
        // The adjusted amount is shown as a deduction, next to a fixed description; a value of
        // zero or less hides the row.
        if (orderInfo.adjustPrice > 0) {
            adjustMoneyView.setVisibility(View.VISIBLE);
            ((TextView) adjustMoneyView.findViewById(R.id.orderdetail_adjust_money_des)).setText("优惠（订单完成后返还）");
            ((TextView) adjustMoneyView.findViewById(R.id.orderdetail_adjust_money)).setText("-" + IntParser.format(orderInfo.adjustPrice, false) + "");
        } else {
            adjustMoneyView.setVisibility(View.GONE);
        }

        // This row is touched only for DD orders with a positive buyWorkerLevelAmount. In every
        // other case its visibility stays as the layout set it.
        row = rootView.findViewById(R.id.require_worker_level_info);
        if (orderInfo.saleType == SaleType.SaleType_DD) {
            if (orderInfo.buyWorkerLevelAmount > 0) {
                row.setVisibility(View.VISIBLE);
                ((TextView) row.findViewById(R.id.orderdetail_require_worker_level)).setText(orderInfo.requiredWorkerLevel + "(" + IntParser.format(orderInfo.buyWorkerLevelAmount, false) + "");
            }
        }


        //总价
        String amount = IntParser.format(JsonFields.getString(json, "amount"), true);
        strVal = String.format("", amount);
        ((TextView) rootView.findViewById(R.id.orderdetail_amount)).setText(strVal);

        // OrderPriceHelper gets both the fragment and the section view. The line after it uses
        // this.rootView because the parameter shadows the field; the same formatted total goes
        // into order_prices_tv, which is looked up from the whole page.
        OrderPriceHelper.bind(this, json, rootView, orderInfo);

        ((TextView) this.rootView.findViewById(R.id.order_prices_tv)).setText(amount);

    }

    /**
     * Takes the section view, so each layout fills its own order_status view.
     */
    void bindStatus(View rootView) {
        ((TextView) rootView.findViewById(R.id.order_status)).setText(OrderInfo.getStatusText(orderInfo));
    }


    /**
     * Fills the product section for Normal orders with role info, date, order number, status,
     * trade type, title, quantity with unit name, prices, the entrust entry, contact and the
     * common player views. The deposit row is looked up from the whole page and hidden when
     * noDeposit is set; otherwise it shows the no-stock deposit.
     */
    void bindNormalDetail(JSONObject json) {
        LinearLayout detailView = (LinearLayout) rootView.findViewById(R.id.order_product_detail);
        detailView.setVisibility(View.VISIBLE);

        OrderRoleBinder.bind(OrderInfo.OrderRole.EnOrderRole_Play, detailView, this.orderInfo);

        ((TextView) detailView.findViewById(R.id.orderdetail_jb_date)).setText(orderInfo.createDate);
        ((TextView) detailView.findViewById(R.id.orderdetail_product_no)).setText(orderInfo.orderNo);
        bindStatus(detailView);
        String tradeTypeDes = TradeTypeFormatter.format(orderInfo.saleType, orderInfo.tradeType, orderInfo.tradeMode);
        ((TextView) detailView.findViewById(R.id.orderdetail_tradetype)).setText(tradeTypeDes);

        ((TextView) detailView.findViewById(R.id.orderdetail_jb_title)).setText(orderInfo.title);
        ((TextView) detailView.findViewById(R.id.orderdetail_jb_qty)).setText(IntParser.format(orderInfo.qty, false) + orderInfo.unitName);

        bindPriceInfo(detailView, json);

        setupEntrustButton(detailView);

        OrderContactBinder.bind(this, detailView, null, orderInfo.gameInfo, false);
        PlayerOrderViewHelper.bind(getActivity(), detailView, orderInfo);

        if (this.orderInfo.noDeposit) {
            rootView.findViewById(R.id.deposit_info_ll).setVisibility(View.GONE);
        } else {
            ((TextView) detailView.findViewById(R.id.orderdetail_jb_deposit_nostock_des)).setText(DepositType.getName(DepositType.NO_STOCK));
            ((TextView) detailView.findViewById(R.id.orderdetail_jb_deposit_nostock)).setText(orderInfo.depositNoStock + "");
        }
    } // end of bindNormalDetail()


    /**
     * Fills the DD section. The taocan row is shown only for a non-empty taocanTitle; when the
     * title is empty the row keeps its layout visibility. External info rows, prices, extra info,
     * contact, deposits, process, snapshot, order info and requirements follow in that order.
     */
    void bindDdDetail(JSONObject json) {
        LinearLayout detailView = (LinearLayout) rootView.findViewById(R.id.order_dd_detail);
        detailView.setVisibility(View.VISIBLE);

        if (orderInfo.taocanTitle.length() > 0) {
            View taocanRow = detailView.findViewById(R.id.orderdetail_taocan_title_ll);
            taocanRow.setVisibility(View.VISIBLE);
            ((TextView) taocanRow.findViewById(R.id.orderdetail_dd_taocan_title)).setText(orderInfo.taocanTitle);
        }

        ((TextView) detailView.findViewById(R.id.orderdetail_dd_date)).setText(orderInfo.createDate);
        ((TextView) detailView.findViewById(R.id.orderdetail_dd_no)).setText(orderInfo.orderNo);
        bindStatus(detailView);
        ((TextView) detailView.findViewById(R.id.orderdetail_dd_title)).setText(orderInfo.title);

        {// 填充跟多的外服的信息
            if (orderInfo.externalInfo != null) {
                int itemCount = orderInfo.externalInfo.size();
                LinearLayout externalView = (LinearLayout) detailView.findViewById(R.id.buy_external_info);
                externalView.setVisibility(View.VISIBLE);
                // Old rows are removed first, so a reload through requestDetail(true) does not add
                // duplicates.
                externalView.removeAllViews();

                LayoutInflater rowInflater = LayoutInflater.from(this.getActivity());
                for (int i = 0; i < itemCount; i++) {
                    View v = rowInflater.inflate(R.layout.dd_order_external_info, null);
                    String strKey = orderInfo.externalInfo.keyAt(i);
                    final String strVal = orderInfo.externalInfo.valueAt(i, "");
                    TextView tvKey = (TextView) v.findViewById(R.id.key);
                    TextView tvVal = (TextView) v.findViewById(R.id.value);
                    tvKey.setText(strKey);

                    // A value longer than 15 characters is shortened with IntParser.abbreviate and
                    // marked with a help icon, and tapping it shows the full text in a dialog. A
                    // 20-character value is shortened this way; one of 15 characters or fewer is
                    // shown as is.
                    if (strVal.length() > 15) {
                        tvVal.setText(IntParser.abbreviate(strVal, 15));
                        GoodsViewHelper.setRightDrawable(tvVal, R.drawable.help32);
                        tvVal.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                MessageDialog.showMessage(getActivity(), rootView, "", strVal, "");
                            }
                        });
                    } else {
                        tvVal.setText(strVal);
                    }

                    externalView.addView(v);
                }
            }
        }

        bindPriceInfo(detailView, json);

        DdExtraInfoBinder.bind(detailView, orderInfo);

        OrderContactBinder.bind(this, detailView, null, orderInfo.gameInfo, false);
        PlayerOrderViewHelper.bind(getActivity(), detailView, orderInfo);

        // Two deposit kinds are shown here: COMPLETE and DDSAFE. Their description views are
        // looked up from the whole page, and their amount views from the DD section.
        if (this.orderInfo.noDeposit) {
            rootView.findViewById(R.id.deposit_info_ll).setVisibility(View.GONE);
        } else {
            ((TextView) rootView.findViewById(R.id.orderdetail_dd_deposit_des)).setText(DepositType.getName(DepositType.COMPLETE));
            ((TextView) detailView.findViewById(R.id.orderdetail_dd_deposit_nostock)).setText(orderInfo.depositComplete + "");
            ((TextView) rootView.findViewById(R.id.orderdetail_dd_safe_insurance_des)).setText(DepositType.getName(DepositType.DDSAFE));
            ((TextView) detailView.findViewById(R.id.orderdetail_dd_safe_insurance)).setText(orderInfo.depositDdSafe + "");
        }

        {
            // A new loader is made on every bind, so each reload loads the process again.
            DdProcessLoader statusHelper = new DdProcessLoader(this, detailView, orderInfo);
            statusHelper.load();
        }

        GameSnapHelper snapHelper = new GameSnapHelper(this, detailView, orderInfo);
        snapHelper.bind(false);

        {
            // Tapping the process view opens PlayerDDDetailFragment for this order.
            View processView = detailView.findViewById(R.id.view_dd_process);
            processView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openDdProcess();
                }
            });
        }

        DdOrderInfoBinder.bind(detailView, this.orderInfo);

        DdRequireHelper ddRequireHelper = new DdRequireHelper(this, detailView, orderInfo, false);
        ddRequireHelper.bind();
    } // end of bindDdDetail()

    /**
     * Shares the order_product_detail section id with Normal orders but fills the CDKey views.
     * orderInfo.gameInfo must be non-null here, because its name is read. CdKeyLoader is started
     * last, after the price and deposit rows are set.
     */
    void bindCdkeyDetail(JSONObject json) {
        LinearLayout detailView = (LinearLayout) rootView.findViewById(R.id.order_product_detail);
        detailView.setVisibility(View.VISIBLE);

        ((TextView) detailView.findViewById(R.id.orderdetail_jb_date)).setText(orderInfo.createDate);
        ((TextView) detailView.findViewById(R.id.orderdetail_product_no)).setText(orderInfo.orderNo);
        bindStatus(detailView);

        ((TextView) detailView.findViewById(R.id.orderdetail_cdkey_title)).setText(orderInfo.title);

        bindPriceInfo(detailView, json);

        ((TextView) detailView.findViewById(R.id.order_detail_game)).setText(this.orderInfo.gameInfo.name);

        PlayerOrderViewHelper.bind(getActivity(), detailView, orderInfo);

        if (this.orderInfo.noDeposit) {
            rootView.findViewById(R.id.deposit_info_ll).setVisibility(View.GONE);
        } else {
            ((TextView) detailView.findViewById(R.id.orderdetail_jb_deposit_nostock_des)).setText(DepositType.getName(DepositType.NO_STOCK));
            ((TextView) detailView.findViewById(R.id.orderdetail_jb_deposit_nostock)).setText(orderInfo.depositNoStock + "");
        }

        CdKeyLoader cdkeyHelper = new CdKeyLoader(this, detailView, this.orderInfo);
        cdkeyHelper.load();

    } // end of bindCdkeyDetail()


    /**
     * Only result code 0 is handled. After a refund application it leaves the screen; otherwise it
     * rebuilds the title bar so the menu matches the order.
     */
    @Override
    public void onRefresh(int nResultCode) {
        if (nResultCode == 0) {
            if (!refundApplied) {
                initTitleBar();
            } else {
                getActivity().onBackPressed();
            }
        }
    }

    /**
     * Both bars are hidden first. The operator bar is then rebuilt unless the state is 99 or 100,
     * and the accept bar stays hidden. An existing refund helper updates its own buttons
     * afterwards.
     */
    void refreshButtons() {
        LinearLayout acceptView = (LinearLayout) controlLayout.findViewById(R.id.order_accept_bar);
        LinearLayout operatorView = (LinearLayout) controlLayout.findViewById(R.id.order_operator_bar);

        boolean showOperator = true;
        if (this.orderInfo.state == 99 || this.orderInfo.state == 100) {
            showOperator = false;
        }
        acceptView.setVisibility(View.GONE);
        operatorView.setVisibility(View.GONE);

        if (showOperator) {
            setupOperatorBar();
        }

        if (refundHelper != null) {
            refundHelper.updateButtons();
        }
    }


    /**
     * Rebuilds the operator bar from the current state. Unpaid orders get the price row and a pay
     * button. Paid orders get a refund button, and DD orders may also get an exception button,
     * while Normal orders may get an SMS button. In-progress orders get receive, plus refund
     * unless the type is CDKey. Completed DD orders with receiveStatus -1 get a confirm button.
     * Other states add nothing.
     */
    void setupOperatorBar() {
        if (operatorBar == null) {
            operatorBar = new OperatorBarHelper();
        }

        // This local rootView shadows the field and is the operator bar itself. Callbacks that
        // need the page use PlayerOrderDetailFgt.this.rootView.
        LinearLayout rootView = (LinearLayout) controlLayout.findViewById(R.id.order_operator_bar);
        operatorBar.reset(rootView);
        if (this.orderInfo.state == OrderInfo.STATE_UNPAID) {
            rootView.setVisibility(View.VISIBLE);

            rootView.findViewById(R.id.order_prices_ll).setVisibility(View.VISIBLE);
            operatorBar.addButton(rootView, "", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    payOrder(v);
                }
            });
        } else if (this.orderInfo.state == OrderInfo.STATE_PAID) {
            rootView.setVisibility(View.VISIBLE);
            if (orderInfo.saleType == SaleType.SaleType_DD) {
                if (orderInfo.reEntrust == true) {
                    // The button appears only for re-entrusted DD orders that have any exceptions.
                    // With ddExceptionCount 2 and ddExceptionNew 0 the default title is used; with
                    // ddExceptionNew 1 the title includes the new count.
                    if (orderInfo.ddExceptionCount > 0 || orderInfo.ddExceptionNew > 0) {
                        String title = "查看代练异常";
                        if (orderInfo.ddExceptionNew > 0) {
                            title = "" + orderInfo.ddExceptionNew + ")";
                        }
                        operatorBar.addButton(rootView, title, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                openExceptionList();
                            }
                        });
                    }
                }
            } else if (this.orderInfo.saleType == SaleType.SaleType_Normal) {
                // The same code 3 and order number are passed to both the isNotified check and
                // notifySeller. The button is left out when isNotified returns true.
                if (!SmsNotifyHelper.isNotified(getActivity(), 3, orderInfo.orderNo)) {
                    operatorBar.addButton(rootView, "短信通知卖家发货", new View.OnClickListener() {
                        @Override
                        public void onClick(final View view) {
                            final Button button = (Button) view;
                            SmsNotifyHelper.notifySeller(PlayerOrderDetailFgt.this, PlayerOrderDetailFgt.this.rootView, 3, orderInfo.orderNo, new SmsNotifyHelper.MessageListener() {
                                @Override
                                public void onResult(boolean bSuccess) {
                                    if (bSuccess) {
                                        // Removes the clicked button by its id from the captured
                                        // operator bar, and only when the notification succeeded.
                                        operatorBar.removeButton(rootView, button.getId());
                                    }
                                }
                            });
                        }
                    });
                }
            }

            operatorBar.addButton(rootView, "", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmRefund();
                }
            });


        } else if (this.orderInfo.state == OrderInfo.STATE_IN_PROGRESS) {
            rootView.setVisibility(View.VISIBLE);

            if (orderInfo.saleType != SaleType.SaleType_CDKey) {
                operatorBar.addButton(rootView, "", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmRefund();
                    }
                });
            }

            // The receive callback toasts the server message on failure and calls
            // finishAfterReceive on success.
            operatorBar.addButton(rootView, "", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmReceive(PlayerOrderDetailFgt.this.rootView, orderInfo, new ApiRequest.ApiCallback() {
                        @Override
                        public void onResult(Object reqContent, String url, JSONObject json, boolean result) {
                            String msg = ApiRequest.getErrorMessage(json, url, "");
                            if (!result) {
                                ToastUtil.show(getActivity(), msg);
                            } else {
                                finishAfterReceive();
                            }
                        }

                        @Override
                        public boolean isActive() {
                            return PlayerOrderDetailFgt.this.isActive();
                        }
                    });
                }
            });
        } else if (this.orderInfo.state == OrderInfo.STATE_COMPLETED) {
            if (orderInfo.saleType == SaleType.SaleType_DD) {
                // receiveStatus -1 is the only value that adds the confirm button. A successful
                // confirmation rebuilds the bar from the current orderInfo.
                if (orderInfo.receiveStatus == -1) {
                    rootView.setVisibility(View.VISIBLE);

                    operatorBar.addButton(rootView, "", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DdConfirmHelper.confirm(PlayerOrderDetailFgt.this.rootView, orderInfo, new DdConfirmHelper.DdConfirmListener() {
                                @Override
                                public boolean isActive() {
                                    return PlayerOrderDetailFgt.this.isActive();
                                }

                                @Override
                                public void onResult(boolean bSuccess) {
                                    if (bSuccess) {
                                        setupOperatorBar();
                                    }
                                }
                            });
                        }
                    });
                }
            }
        }
    }

    /**
     * Also attaches picView to this fragment with count info turned on. The copy button is
     * optional per layout; when present, it puts the order number on the clipboard through the
     * android.text ClipboardManager and confirms with a toast.
     */
    private void setupCopyButton() {
        if (picView != null) {
            picView.attach(this, true);
            picView.setShowCountInfo(true);
        }

        View copyButton = rootView.findViewById(R.id.orderno_copy_btn);
        if (copyButton != null) {
            copyButton.setVisibility(View.VISIBLE);
            copyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboard.setText(orderInfo.orderNo);
                    ToastUtil.show(getActivity(), "已复制到剪切板");
                }
            });
        }
    }

    /**
     * The button id is recorded before the time check. When payEnd is 0 or less, only a toast is
     * shown and the button stays enabled. Otherwise the button is disabled and a PayConfig is
     * filled from orderInfo, with qty turned into a string for count, before payment starts.
     */
    void payOrder(View v) {
        pendingViewId = v.getId();

        if (orderInfo.payEnd <= 0) {
            ToastUtil.show(getActivity(), "超过支付时间, 订单无效!");
        } else {
            v.setEnabled(false);
            PayConfig pi = new PayConfig();
            pi.saleType = orderInfo.saleType;
            pi.orderNo = orderInfo.orderNo;
            pi.amount = orderInfo.amount;
            pi.description = orderInfo.title;
            pi.goodsType = orderInfo.goodsType;
            pi.btype = orderInfo.btype;
            pi.count = orderInfo.qty + "";

            BrowserOpener.startPay(getActivity(), this, pi, true);
        }

    }


    void openDdProcess() {
        PlayerDDDetailFragment fragment = new PlayerDDDetailFragment();
        fragment.setOrder(orderInfo);
        FragmentNavigator.open(this, fragment, 0, false);
    }


    /**
     * A tip result code of 1 reloads the detail with refresh set, so pictures are not fetched
     * again; any other code leaves the screen as it is.
     */
    void openTipSeller() {
        TipSellerFgt fgt = new TipSellerFgt();
        fgt.setOrder(orderInfo, new HttpClient.ResultCallback() {
            @Override
            public void onResult(int resultCode, String message) {
                if (resultCode == 1) {

                    requestDetail(true);
                }
            }
        });
        FragmentNavigator.open(this, fgt, 0, false);
    }

    /**
     * Only request code 260 is handled. RESULT_OK re-enables the pay button recorded by payOrder,
     * if it can still be found, and reloads the detail. Any other result leaves the screen and
     * then refreshes the list when there is one.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 260) {
            if (resultCode == Activity.RESULT_OK) {
                if (pendingViewId != 0) {
                    View v = rootView.findViewById(pendingViewId);
                    if (v != null) {
                        v.setEnabled(true);
                    }
                }
                requestDetail(true);
            } else {
                getActivity().onBackPressed();
                if (listFragment != null) {
                    listFragment.refreshList(-1);
                }
            }
        }
    }

    /**
     * Asks for confirmation, then posts the order number to /order/cancel_order through the app's
     * HTTP client. Result code 1 counts as success: toast, list refresh and back. Any other code
     * only toasts. Cancelling the dialog sends nothing.
     */
    void cancelOrder() {
        new ConfirmDialog(getActivity(), "", new ConfirmDialog.ConfirmDialogListener() {
            @Override
            public void onConfirm() {
                String url = ApiRequest.baseUrl + "/order/cancel_order";
                NamePairsList list = new NamePairsList();
                list.add("orderno", orderInfo.orderNo);
                GameApp.getHttpClient(getActivity()).post(url, list, true, new HttpClient.ResultCallback() {
                    @Override
                    public void onResult(int resultCode, String content) {
                        if (resultCode != 1) {
                            ToastUtil.show(getActivity(), "");
                        } else {
                            ToastUtil.show(getActivity(), "删除订单成功");
                            listFragment.refreshList(-1);
                            getActivity().onBackPressed();
                        }
                    }
                });

            }

            @Override
            public void onCancel() {

            }
        }).show(rootView);

    }


    /**
     * Static, so no fragment instance is needed; the dialog takes its context from rootView. The
     * prompt differs for Normal orders and all other sale types. Confirming posts the order number
     * to /order/receive and hands the response to the caller's callback, so the caller handles
     * both outcomes. Cancelling sends nothing.
     */
    static public void confirmReceive(View rootView, final OrderInfo order, final ApiRequest.ApiCallback callback) {

        String prompt = "";
        if (order.saleType == SaleType.SaleType_Normal) {
            prompt = "您确定在游戏中收到该物品了？\r\n如果私下交易,在未收到物品就确认收货，我们将无法保证您的权益!";
        } else {
            prompt = "您确定指定代练服务已完成？\r\n如果私下交易，在未完成代练就确认完成，我们将无法保证您的权益!";
        }
        ConfirmDialog dlg = new ConfirmDialog(rootView.getContext(), prompt, new ConfirmDialog.ConfirmDialogListener() {
            @Override
            public void onConfirm() {
                String url = ApiRequest.baseUrl + "/order/receive";
                ApiRequest net = new ApiRequest(url, 1);
                net.addParam("orderno", order.orderNo);
                net.send(callback);
            }

            @Override
            public void onCancel() {

            }
        });
        dlg.show(rootView);
    }

    /**
     * Shows the warning with one button. The listener opens the refund form for any action it
     * receives, without checking which one.
     */
    void confirmRefund() {
        String prompt = "合格商城商人/打手是不会让您退单再进行私下交易的。而让您进行退单并私下交易，都带有不可告人的目的。\n" +
                "私下交易得不到任何官方的保护!";
        MessageDialog confirmDialog = new MessageDialog(getActivity(), "", prompt, "");
        confirmDialog.setTip("");
        confirmDialog.showSingleButton();
        confirmDialog.setOnActionListener(new BaseDialog.OnActionListener() {
            @Override
            public void onAction(BaseDialog.Action action) {
                openApplyRefund();
            }
        });
        confirmDialog.showAt(rootView);
    }

    /**
     * refundApplied is set only when the refund succeeded and listFragment is non-null. The next
     * onRefresh with code 0 then leaves this screen.
     */
    void openApplyRefund() {
        ApplyRefundFgt.ApplyRefundCallback refundCallback = new ApplyRefundFgt.ApplyRefundCallback() {
            @Override
            public void onResult(boolean result) {
                if (result && listFragment != null) {
                    listFragment.refreshList(-1);
                    refundApplied = true;
                }
            }
        };

        ApplyRefundFgt fgt = new ApplyRefundFgt();
        fgt.setData(refundCallback, orderInfo, 1);
        FragmentNavigator.open(this, fgt, 0, false);
    }


    /**
     * Dispatches on the action string reported by OrderMoreMenu, and the first matching branch
     * wins: cancel the order, open SendMsgFgt with 1, or open the tip screen. An action matching
     * no branch does nothing.
     */
    void showMoreMenu(final List<String> menuItems, View anchorView) {
        OrderMoreMenu.show(getActivity(), anchorView, menuItems, new OrderMoreMenu.MenuListener() {
            @Override
            public void onItemSelected(String action, int index) {
                if (action.equals("")) {
                    cancelOrder();
                } else if (action.equals("")) {
                    SendMsgFgt fgt = new SendMsgFgt(1, orderInfo);
                    FragmentNavigator.open(PlayerOrderDetailFgt.this, fgt, 0, false);
                } else if (action.equals("")) {
                    openTipSeller();
                }
            }
        });
    }

    /**
     * The entrust entry is shown only when all five checks hold: Normal sale type, PAID state,
     * entrustState 2, tradeType 1, and an owner identity of either the normal or the distribute
     * kind. Failing any one hides the row.
     */
    void setupEntrustButton(View detailView) {
        LinearLayout entrustLayout = (LinearLayout) detailView.findViewById(R.id.look_entrust_trade_ll);
        if ((orderInfo.saleType == SaleType.SaleType_Normal)
                && (orderInfo.state == OrderInfo.STATE_PAID) && (orderInfo.entrustState == 2) && orderInfo.tradeType == 1
                && ((orderInfo.identity == OrderInfo.IdentityType.EnIdentity_Owner_Normal) || (orderInfo.identity == OrderInfo.IdentityType.EnIdentity_Owner_Distribute))) {
            entrustLayout.setVisibility(View.VISIBLE);
            LinearLayout entrustView = (LinearLayout) detailView.findViewById(R.id.order_entrust_trade);
            entrustView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openEntrustTrade();
                }
            });
        } else {
            entrustLayout.setVisibility(View.GONE);
        }

    }

    /**
     * The listener ignores the entrust result, so this screen is not reloaded afterwards.
     */
    void openEntrustTrade() {
        SellerEntrustTradeFgt fgt = new SellerEntrustTradeFgt();
        fgt.setData(orderInfo, false, new SellerEntrustTradeFgt.SellerEntrustTradeListener() {
            @Override
            public void onSellerEntrustTrade(boolean ok) {

            }
        });
        FragmentNavigator.open(this, fgt, 0, false);
    }

    /**
     * Opens the exception history for this order from the buyer's side.
     */
    private void openExceptionList() {
        OrderExceptionHistory fgt = new OrderExceptionHistory();
        fgt.setOrder(this.orderInfo);
        fgt.setBuyer(true);

        FragmentNavigator.open(this, fgt, 0, false);
    }

    /**
     * DD orders start the completion confirmation, whose success rebuilds the operator bar. The
     * list is refreshed for every sale type, before this screen is left for non-DD orders.
     */
    private void finishAfterReceive() {
        if (orderInfo.saleType == SaleType.SaleType_DD) {
            DdConfirmHelper.confirm(PlayerOrderDetailFgt.this.rootView, orderInfo, new DdConfirmHelper.DdConfirmListener() {
                @Override
                public boolean isActive() {
                    return PlayerOrderDetailFgt.this.isActive();
                }

                @Override
                public void onResult(boolean bSuccess) {
                    if (bSuccess) {
                        setupOperatorBar();
                    }
                }
            });
        }
        listFragment.refreshList(-1);
        // A DD order stays open for its confirmation, whose result rebuilds the operator bar.
        if (orderInfo.saleType != SaleType.SaleType_DD) {
            getActivity().onBackPressed();
        }
    }
}
