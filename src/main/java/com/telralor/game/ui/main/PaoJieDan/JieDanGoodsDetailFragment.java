/*
 * Shows the detail page of one order from the list and runs the flow for taking it. Creating the
 * view first makes sure the order's game categories are loaded. It then binds the views and
 * requests the order detail, and when that single request completes, bindAllInfo builds the info,
 * item and order sections into displayArea. For anyone but the order's owner, the pay button
 * checks seller verification, asks the server whether the order can be taken, reads the available
 * deposit, confirms the amount and hands a PayConfig to BrowserOpener.startPay. A later result
 * with request code 260 and RESULT_OK notifies the result listener and leaves the page.
 */
package com.telralor.game.ui.main.PaoJieDan;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telralor.game.GameApp;
import com.telralor.game.account2.MoneyInfo;
import com.telralor.game.buyer.PayConfig;
import com.telralor.game.chongnengbase.JsonFields;
import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.chongnengbase.ext_basic.NamePairsList;
import com.telralor.game.dd.R;
import com.telralor.game.master.account.AccountUtil;
import com.telralor.game.data.order.OrderInfo;
import com.telralor.game.master.game.category.CategoryLoader;
import com.telralor.game.master.game.category.GameTypes;
import com.telralor.game.master.game.title.GuaranteeTitles;
import com.telralor.game.master.goods.PageCallback;
import com.telralor.game.master.text.TextJoiner;
import com.telralor.game.net.ApiRequest;
import com.telralor.game.roots.FragmentRoot;
import com.telralor.game.ui.common.ConfirmDialog;
import com.telralor.game.ui.common.view.LoadingImageView;
import com.telralor.game.ui.main.ActionBarHelper;
import com.telralor.game.ui.main.LevelIconFactory;
import com.telralor.game.ui.user.seller.SellerVerifyHelper;
import com.telralor.game.util.BrowserOpener;
import com.telralor.game.util.DisplayUtils;
import com.telralor.game.utils.IntParser;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class JieDanGoodsDetailFragment extends FragmentRoot {
    public static final int REQUEST_CODE = 4097;

    /**
     * Must be supplied through setGoodsItem before the view is created, because
     * onCreateContentView reads goodsItem.game straight away and every bind step reads its fields.
     */
    JieDanGoodsInfo.GoodsItem goodsItem;

    private View rootView = null;

    /**
     * The container that createDisplayArea appends each new section to. It is looked up in
     * bindViews, so no section can be created before that.
     */
    private LinearLayout displayArea = null;
    LoadingImageView picView;
    Button payButton;
    NamePairsList namePairs = null;

    private int highlightColor = 0;

    /**
     * The number of detail requests still outstanding before the sections may be bound. It starts
     * at 1 for the one detail call, and if it is already 0, loadDetail binds at once without a
     * request.
     */
    private int pendingRequests = 1;

    String goodsTitle;
    String[] picUris;

    TextView priceView;
    TextView extraView;
    TextView depositView;

    float price;
    /**
     * The sum of compensateAmount and guaranteeAmount, set by updatePriceText. It is both the
     * amount shown in the pay bar and the amount compared and charged later in the pay flow.
     */
    float totalPrice;
    /**
     * Receives onPageHidden when a payment result comes back successful; it may stay null, in
     * which case only the back navigation happens.
     */
    private PageCallback resultListener = null;

    private void initTitleBar() {
        ActionBarHelper titleBar = new ActionBarHelper(getActivity());
        titleBar.setTitle("");
        titleBar.showBackButton();
        titleBar.setRightButtonVisible(false);
    }

    private void initHighlightColor() {
        highlightColor = getResources().getColor(R.color.lightblue);
    }

    /**
     * If the game manager has no info for this order's game yet, the categories are loaded first
     * and binding waits for the callback, because bindOrderRows reads that game info. If the load
     * fails, only the loading indicator is cleared and the page stays unbound.
     */
    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.goods_detail, null);

        if (GameApp.getGameManager(null).getGameInfo(goodsItem.game) == null) {
            showLoading(true, false);
            GameApp.getGameManager(null).loadCategories(goodsItem.game, new CategoryLoader.LoadListener() {

                @Override
                public boolean isActive() {
                    return JieDanGoodsDetailFragment.this.isActive();
                }

                @Override
                public void onLoaded(String loadedGame, boolean success) {
                    if (success) {
                        bindViews();
                    } else {
                        showLoading(false, false);
                    }
                }
            });
        } else {
            bindViews();
        }
        return rootView;
    }

    /**
     * The shared views are looked up before the other steps because setupViews needs payButton and
     * picView, and the binding that loadDetail triggers needs displayArea and rootView's pay bar
     * views.
     */
    private void bindViews() {
        GameApp.getGameManager(null).getGameInfo(goodsItem.game);

        goodsTitle = goodsItem.title;
        displayArea = (LinearLayout) rootView.findViewById(R.id.displayArea);
        picView = (LoadingImageView) rootView.findViewById(R.id.pic_view);
        payButton = (Button)rootView.findViewById(R.id.pay_btn);
        payButton.setText("");

        initTitleBar();

        initHighlightColor();
        setupViews();
        loadDetail();

    }

    /**
     * Returns true only when the current user id is non-null and equals goodsItem.ownerAccount. In
     * that case the pay button is restyled and disabled so the owner cannot take their own order.
     * In every other case the button is left as it is.
     */
    private boolean checkOwnGoods() {
        String accountName = AccountUtil.getUserId(getActivity());
        if (accountName==null) {
            return false;
        }
        if (accountName.equals(goodsItem.ownerAccount)==false) {
            return false;
        }

        payButton.setText("");
        payButton.setBackgroundColor(getResources().getColor(R.color.lightblue));
        payButton.setEnabled(false);

        return true;
    }

    private void setupViews() {
        // The click listener is attached only for someone else's order, so the owner's button has
        // no pay action at all.
        if (checkOwnGoods() == false) {
            payButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    JieDanGoodsDetailFragment.this.onPayClick();
                }
            });
        }

        picView.attach(this, true);
        picView.setShowCountInfo(true);
    }

    public void setGoodsItem(JieDanGoodsInfo.GoodsItem goodsItem) {
        this.goodsItem = goodsItem;
    }

    /**
     * Reapplies the title bar and the ownership check so the button follows the current account. A
     * listener attached earlier stays in place, but checkOwnGoods disables the button if the order
     * now belongs to the user.
     */
    @Override
    public void onRefresh(int type) {
        initTitleBar();
        checkOwnGoods();
    }

    /**
     * With no requests outstanding it binds directly; otherwise it posts orderId to the detail
     * endpoint. Every completion, failed or not, reaches onDetailLoaded, so a failed request still
     * binds using the fields the list item already had rather than leaving the loader on screen.
     */
    private void loadDetail() {
        if (pendingRequests == 0) {
            showLoading(false, false);
            bindAllInfo();
        } else {
            String url = ApiRequest.baseUrl + "/Paojiedan/detail";
            ApiRequest request = new ApiRequest(url, 0);
            request.addParam("", goodsItem.orderId);
            request.send(new ApiRequest.ApiCallback() {
                @Override
                public boolean isActive() {
                    return JieDanGoodsDetailFragment.this.isActive();
                }

                @Override
                public void onResult(Object param, String content, JSONObject json, boolean success) {
                    if (success) {
                        // The detail fields are merged into the same goodsItem only on success; a
                        // failure keeps the list's values.
                        JieDanGoodsInfo.GoodsItem.parseDetail(JieDanGoodsDetailFragment.this.goodsItem, json);
                    }
                    JieDanGoodsDetailFragment.this.onDetailLoaded();
                }
            });
        }
    }

    /**
     * Binding happens only when the count reaches zero. With the initial value of 1, the first
     * completion takes it from 1 to 0 and binds once.
     */
    private void onDetailLoaded() {
        pendingRequests--;
        if (pendingRequests == 0) {
            showLoading(false, false);
            bindAllInfo();
        }
    }

    /**
     * The call order here is the on-screen order, because each section is appended to displayArea
     * as it is created: pictures, then info, then items, then order. bindInfoRows must run before
     * the price update, since it sets priceView, which updatePriceText checks before doing
     * anything.
     */
    private void bindAllInfo() {
        bindPictures();
        bindInfoRows();
        bindItemRows();
        refreshPrices();
        bindOrderRows();
        updatePriceText();
    }

    private void refreshPrices() {
        onPriceChanged(1);
    }

    /**
     * The picture section stays hidden unless the item has picture URIs; when it has them, all are
     * given to the viewer and the first is shown.
     */
    private void bindPictures() {
        picUris = goodsItem.picUris;
        if (picUris != null) {
            View picContainer = rootView.findViewById(R.id.pic_container);
            picContainer.setVisibility(View.VISIBLE);
            picView.setUris(picUris);
            picView.showImage(picUris[0], false);
        }
    }

    /**
     * Builds the first, untitled section. rowIndex hands each row the next position in the order
     * rows are added, so the debug-only order number row shifts every later row down by one. The
     * price and deposit value TextViews are kept for later updates.
     */
    private void bindInfoRows() {
        FragmentActivity context = getActivity();

        View displayArea = this.createDisplayArea(false, null, 0);

        int rowIndex = 0;
        LevelIconFactory.addRow(context, displayArea, rowIndex++, "", goodsItem.title);

        if (GameApp.isDebug() == true) {
            String orderNumber = goodsItem.orderId;
            LevelIconFactory.addRow(context, displayArea, rowIndex++, "", orderNumber);
        }

        // The price row is kept through priceView so updatePriceText can rewrite its value after
        // binding.
        View row = LevelIconFactory.addStyledRow(context, displayArea, rowIndex++, "", null, null,
                IntParser.format(goodsItem.price, true), Integer.valueOf(Color.RED));
        priceView = (TextView) row.findViewById(R.id.item_value);

        row = LevelIconFactory.addStyledRow(context, displayArea, rowIndex++, 
                GuaranteeTitles.getTitle(GuaranteeTitles.TYPE_DD), null, Integer.valueOf(R.drawable.pei),
                String.format(IntParser.format(goodsItem.compensateAmount, true)),
                Integer.valueOf(Color.BLACK));
        depositView = (TextView) row.findViewById(R.id.item_value);

        String feeKey = GuaranteeTitles.getTitle(GuaranteeTitles.TYPE_GUARANTEE);
        if (IntParser.toInt(goodsItem.agentFlag) > 0) {
        }
        LevelIconFactory.addStyledRow(context, displayArea, rowIndex++, 
                feeKey, null, Integer.valueOf(R.drawable.bao),
                String.format(IntParser.format(goodsItem.guaranteeAmount, true)),
                Integer.valueOf(Color.BLACK));

        LevelIconFactory.addRow(context, displayArea, rowIndex++, "", String.format("",
                goodsItem.summary));

        // A fixed deadline takes precedence. Otherwise the required-hours row shows the number
        // only when it is positive, for example 24 hours gives 24.
        if (goodsItem.deadline.length() > 0) {
            LevelIconFactory.addRow(context, displayArea, rowIndex++, "最迟完成时间", goodsItem.deadline);
        } else {
            String timeSpan = "";
            if (goodsItem.requiredHours > 0) {
                timeSpan = "" + goodsItem.requiredHours;
            }
            LevelIconFactory.addRow(context, displayArea, rowIndex++, "要求完成时间(小时)", timeSpan);

        }

        // Each extra name and value pair becomes one further row, in list order.
        if (goodsItem.extraPairs != null) {
            int count = goodsItem.extraPairs.size();
            for (int i = 0; i < count; ++i) {
                LevelIconFactory.addRow(context, displayArea, rowIndex++, goodsItem.extraPairs.getName(i),
                        goodsItem.extraPairs.getValue(i, ""));
            }
        }

        if (IntParser.toInt(goodsItem.agentFlag) > 0) {
            LevelIconFactory.addRow(context, displayArea, rowIndex++, "",
                    "");
        }

        // Orders with a penalty get a red row stating the amount that has to be paid if the order
        // is not completed.
        if (goodsItem.hasPenalty) {
            String reasonDesc = goodsItem.penaltyTitle;
            String statusText = "如果未达成, 需要赔付" + IntParser.format(goodsItem.penaltyAmount, false) + "";
            LevelIconFactory.addStyledRow(context, displayArea, rowIndex++, reasonDesc, null, null,
                    statusText, Integer.valueOf(getResources().getColor(R.color.red)));
        }
    }

    /**
     * Adds the game section. For games with server areas, the area and server are joined into one
     * row and the player row holds only the role name. For other games, the area is joined beside
     * the role name instead.
     */
    private void bindOrderRows() {
        FragmentActivity context = getActivity();

        View displayArea = this.createDisplayArea(true, "", 0);

        GameApp.getGameManager(null).getGameInfo(goodsItem.game).getName();
        String gameName = GameApp.getGameManager(null).getGameName(goodsItem.game);
        int rowIndex = 0;
        LevelIconFactory.addRow(context, displayArea, rowIndex++, "", gameName);

        boolean withServerArea = GameTypes.hasServerArea(goodsItem.game);
        if (withServerArea) {
            ArrayList<String> parts = new ArrayList<String>();
            parts.add(goodsItem.area);
            parts.add(goodsItem.server);
            String areaServer = TextJoiner.join(parts);
            LevelIconFactory.addRow(context, displayArea, rowIndex++, "", areaServer);
        }

        String player;
        if (withServerArea) {
            ArrayList<String> parts = new ArrayList<String>();
            parts.add(goodsItem.roleName);
            player = TextJoiner.join(parts);
        } else {
            ArrayList<String> parts = new ArrayList<String>();
            parts.add(goodsItem.roleName);
            parts.add(goodsItem.area);
            player = TextJoiner.join(parts);
        }
        LevelIconFactory.addRow(context, displayArea, rowIndex++, "", player);

        LevelIconFactory.addStyledRow(context, displayArea, rowIndex++, "", null, null,
                "", Integer.valueOf(getResources().getColor(R.color.grey)));
    }

    private void bindRemarkRow() {
        FragmentActivity context = getActivity();
        View displayArea = this.createDisplayArea(true, "", 0);

        String remark = goodsItem.remark;
        LevelIconFactory.addStyledRow(context, displayArea, 0, "",
                Integer.valueOf(highlightColor), null, remark, Integer.valueOf(highlightColor));
    }

    /**
     * When the order has items, createDisplayArea inflates one row per item index and each item
     * fills its index. A quantity appears only for items with multiQty 1 and a positive buyQty,
     * written as the number followed directly by unitName. Without items, a non-empty itemsDesc
     * gets a one-row section, and a non-empty warning always adds another one-row section in red.
     */
    private void bindItemRows() {
        FragmentActivity context = getActivity();

        int itemCount = goodsItem.items.size();
        if (itemCount > 0) {
            View displayArea = this.createDisplayArea(true, "", itemCount);

            for (int i = 0; i < itemCount; ++i) {
                OrderInfo.DdItemInfo itemInfo = goodsItem.items.get(i);

                String countValue = "";
                if (itemInfo.multiQty == 1) {
                    if (itemInfo.buyQty > 0) {
                        countValue = "" + itemInfo.buyQty + itemInfo.unitName;
                    }
                }
                View v = LevelIconFactory.addRow(context, displayArea, i, itemInfo.pidTitle, countValue);

                // The description block is revealed only for items whose describe text is
                // non-empty.
                if (itemInfo.describe.length() > 0) {
                    v.findViewById(R.id.describe_ll).setVisibility(View.VISIBLE);
                    TextView itemDescribe = (TextView) v.findViewById(R.id.item_describe);
                    itemDescribe.setText(itemInfo.describe);
                }
            }
        } else {
            if (goodsItem.itemsDesc.length() > 0) {
                View displayArea = this.createDisplayArea(true, "", 1);
                LevelIconFactory.addRow(context, displayArea, 0, goodsItem.itemsDesc, "");
            }
        }

        if (goodsItem.warning.length() > 0) {
            View displayArea = this.createDisplayArea(true, "", 1);
            LevelIconFactory.addStyledRow(context, displayArea, 0, goodsItem.warning, Integer.valueOf(Color.RED),
                    null, "", null);
        }
    }

    /**
     * Inflates one section, appends it to displayArea and returns it so rows can be added. With
     * haveTitle, a null or zero-length title hides only the title text and adds 5dp of top
     * padding; without haveTitle, the whole title bar is hidden. itemCount rows are inflated up
     * front with indexes from 0.
     */
    private View createDisplayArea(boolean haveTitle, String title, int itemCount) {
        FragmentActivity context = getActivity();
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        LinearLayout newArea = (LinearLayout) inflater.inflate(
                R.layout.goods_detail_displayarea, null);

        if (haveTitle) {
            TextView displayAreaTitle = (TextView) newArea.findViewById(R.id.area_title);
            if (title == null || title.length() == 0) {
                newArea.setPadding(0, DisplayUtils.dpToPx(getActivity(), 5), 0, 0);
                displayAreaTitle.setVisibility(View.GONE);
            } else {
                displayAreaTitle.setText(title);
            }
        } else {
            newArea.findViewById(R.id.displayArea_titleBar).setVisibility(View.GONE);
        }
        for (int i = 0; i < itemCount; i++) {
            LevelIconFactory.inflateRow(context, newArea, inflater, i);
        }

        displayArea.addView(newArea);
        return newArea;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 260 with RESULT_OK is handled. The listener is told this page is
        // hidden first, and then back navigation leaves the page.
        if (requestCode == 260 && resultCode == Activity.RESULT_OK) {
            if (resultListener != null) {
                resultListener.onPageHidden(JieDanGoodsDetailFragment.class);
            }

            getActivity().onBackPressed();
        }
    }

    public void setResultListener(PageCallback listener) {
        this.resultListener = listener;
    }

    private void onPriceChanged(int pricePattern) {
        updatePriceText();
    }

    /**
     * Does nothing until bindInfoRows has set priceView. totalPrice is recomputed each time, for
     * example compensation 50 plus guarantee 20 gives 70, and is kept in the field because
     * showDepositDialog and submitPayment read it.
     */
    private void updatePriceText() {
        if (priceView != null) {
            price = goodsItem.price;
            priceView.setText(IntParser.format(price, false) + "");

            totalPrice = goodsItem.compensateAmount + goodsItem.guaranteeAmount;
            TextView tip = (TextView)rootView.findViewById(R.id.pay_prices_des_tv);
            tip.setText("");
            TextView value = (TextView)rootView.findViewById(R.id.pay_prices_tv);
            value.setText(IntParser.format(totalPrice, false));
        }
    }

    private String parseCurTime(String rndData) {
        try {
            JSONObject json = new JSONObject(rndData);
            if (false == ApiRequest.isSuccess(json, rndData)) {
                return "";
            }

            String rndDataValue = JsonFields.getString(json, "cur_time", "");
            return rndDataValue;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return "";
    }

    // 目前总是返回0
    private int checkDepositConfig(String requestRndData) {
        int code = 0;
        if (goodsItem.depositConfig.length() > 0 &&
                JsonFields.parseOrNull(goodsItem.depositConfig) != null &&
                JsonFields.parseOrNull(requestRndData) == null) {
        }
        return code;
    }

    /**
     * The second step of the pay flow. On success the loading indicator stays up while the balance
     * is queried; on failure it is cleared and the server's error message is shown as a toast.
     */
    private void checkCanTakeOrder() {
        String url = ApiRequest.baseUrl + "/paojiedan/check_can_jiedan";
        ApiRequest request = new ApiRequest(url, 1);
        request.addParam("", this.goodsItem.orderId);
        request.send(new ApiRequest.ApiCallback() {
            @Override
            public boolean isActive() {
                return JieDanGoodsDetailFragment.this.isActive();
            }

            @Override
            public void onResult(Object param, String content, JSONObject json, boolean success) {
                if (success) {
                    JieDanGoodsDetailFragment.this.queryAccountBalance();
                } else {
                    showLoading(false, false);

                    String errMsg = ApiRequest.getErrorMessage(json, content, "");
                    ToastUtil.show(getActivity(), errMsg);
                }
            }
        });
    }

    /**
     * Sellers who are not verified see the verification dialog instead of the pay flow starting.
     */
    private void onPayClick() {
        if (SellerVerifyHelper.isVerified()) {
            startPayFlow();
        } else {
            SellerVerifyHelper.showVerifyDialog(this, rootView, new SellerVerifyHelper.SellerVerifyListener() {
                @Override
                public void onVerified(boolean result) {
                }

                @Override
                public void onCanceled(boolean result) {
                }
            });
        }
    }

    /**
     * Shows the loading indicator before the first request. Whichever later step ends the chain
     * clears it.
     */
    private void startPayFlow() {
        showLoading(true, false);
        checkCanTakeOrder();
    }

    /**
     * Reads available_deposit from the account detail. The starting value of -1 is never used,
     * because a missing detail returns after a toast. A parsed negative balance also stops with a
     * toast, so a negative value never reaches showDepositDialog.
     */
    private void queryAccountBalance() {
        MoneyInfo obj = new MoneyInfo();
        obj.send(new ApiRequest.ApiCallback() {
            @Override
            public boolean isActive() {
                return JieDanGoodsDetailFragment.this.isActive();
            }

            @Override
            public void onResult(Object param, String content, JSONObject json, boolean success) {
                showLoading(false, false);

                // 余额不能小于0
                float availableDeposit = -1;
                if (obj.getDetail() != null) {
                    String mstr = obj.getDetail().getString("available_deposit", "");
                    availableDeposit = IntParser.toFloat(mstr);
                    if (availableDeposit * 100 < 0) {
                        ToastUtil.show(getActivity(), "用户余额数据错误!");
                        return;
                    }
                } else {
                    ToastUtil.show(getActivity(), "无法获取用户账号信息!");
                    return;
                }

                showDepositDialog(availableDeposit);
            }
        });
    }

    /**
     * Compares whole cents by multiplying by 100 and truncating. For example, a balance of 45.5
     * against a total of 70 gives 4550 < 7000, so the message offers to pay the 24.5 difference;
     * otherwise it says the full total will be deducted. Only Confirm continues to submitPayment,
     * and Cancel does nothing further.
     */
    private void showDepositDialog(float availableDeposit) {
        String msg = "";
        if ((int)(availableDeposit * 100) < (int)(totalPrice * 100)) {
            msg = "您的可用商品金不足" + IntParser.format(totalPrice, false)
                    + "元, 是否支付差额" + IntParser.format((totalPrice - availableDeposit), false) + "?";
        } else {
            msg = "将从您的可用商品金中扣除" + IntParser.format(totalPrice, false) + "";
        }

        ConfirmDialog confirmDialog = new ConfirmDialog(getActivity(), msg,
                new ConfirmDialog.ConfirmDialogListener() {

                    @Override
                    public void onConfirm() {
                        submitPayment();
                    }

                    @Override
                    public void onCancel() {
                    }
                });
        confirmDialog.show(rootView);
    }

    /**
     * Builds a payment in jiedan mode for this order, with the amount set to totalPrice and a
     * count of 1. It is started with this fragment as the caller so the result comes back to
     * onActivityResult.
     */
    private void submitPayment() {
        PayConfig obj = new PayConfig();
        obj.orderNo = goodsItem.orderId;
        obj.payMode = PayConfig.MODE_JIEDAN;
        obj.amount = totalPrice;
        obj.count = "1";
        obj.remark = "";

        BrowserOpener.startPay(getActivity(), this, obj, true);
    }
}
