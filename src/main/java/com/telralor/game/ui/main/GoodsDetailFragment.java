/*
 * Shows one goods listing with its price, guarantees, options and seller, and lets the buyer start
 * a purchase. setGoods must run before the view is created. Once the game's categories are
 * available, bindContent builds the price items and starts every async load the listing needs;
 * pendingCount holds back row building until each load has reported back. Each quantity, deposit,
 * extra-service or worker-level change goes through refreshPrice, which rebuilds the base price,
 * discount, add-ons, service fee and guarantee texts from the shared fields. Paying runs a
 * guarantee confirmation, then a server-time check against the seller's accept hours, and then
 * hands a BuyDesc to BuyGoodsActivity, whose successful result closes this page.
 */
package com.telralor.game.ui.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telralor.game.GameApp;
import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.chongnengbase.ext_basic.NamePairsList;
import com.telralor.game.chongnengbase.ui.BuyNumSelect;
import com.telralor.game.dd.R;
import com.telralor.game.chongnengbase.DateUtil;
import com.telralor.game.chongnengbase.JsonFields;
import com.telralor.game.core.picture.PictureLoader;
import com.telralor.game.feerule.RuleManager;
import com.telralor.game.master.RequestCallback;
import com.telralor.game.master.buy.BuyData;
import com.telralor.game.master.game.category.CategoryLoader;
import com.telralor.game.master.game.category.GameCategory;
import com.telralor.game.master.game.category.GameTypes;
import com.telralor.game.master.game.title.GuaranteeTitles;
import com.telralor.game.master.goods.DepositData;
import com.telralor.game.master.goods.DiscountData;
import com.telralor.game.master.goods.ExtraServiceData;
import com.telralor.game.master.goods.FeeCalculator;
import com.telralor.game.master.goods.GoodsDetail;
import com.telralor.game.master.goods.PageCallback;
import com.telralor.game.master.account.AccountUtil;
import com.telralor.game.master.product.ProductParams;
import com.telralor.game.master.shop.ShopInfo;
import com.telralor.game.master.text.TextJoiner;
import com.telralor.game.net.ApiRequest;
import com.telralor.game.promotion.PromotionStore;
import com.telralor.game.roots.FragmentRoot;
import com.telralor.game.ui.buy.BuyGoodsActivity;
import com.telralor.game.ui.buy.WorkerDDLevelFragment;
import com.telralor.game.ui.common.ConfirmDialog;
import com.telralor.game.ui.common.HelpPopup;
import com.telralor.game.ui.common.view.LoadingImageView;
import com.telralor.game.ui.goodslist.GoodsViewHelper;
import com.telralor.game.ui.personalshop.PersonalShopFragment;
import com.telralor.game.util.DisplayUtils;
import com.telralor.game.util.FragmentNavigator;
import com.telralor.game.utils.IntParser;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the worker level listener so the level picker opened from the worker level row can
 * hand its choice back through selectLevel.
 */
public class GoodsDetailFragment extends FragmentRoot implements WorkerDDLevelFragment.LevelListener {
    /**
     * Request code passed to startActivityForResult in goToBuy; onActivityResult closes the page
     * only when this code comes back with RESULT_OK.
     */
    public static final int REQUEST_BUY_GOODS = 4097;

    /**
     * Must be set through setGoods before the view is created, because onCreateContentView reads
     * goods.gameId at once and almost every row builder and price step reads this object.
     */
    protected GoodsDetail goods = null;
    /**
     * Resolved from the game's categories in bindContent; when the lookup gives null, nothing is
     * bound and the page keeps only its inflated layout.
     */
    protected GameCategory category = null;
    /**
     * The kind passed to setGoods, kept apart from goods.type; while it is None the goods and
     * seller sections are skipped, so priceView stays null and refreshPrice returns without doing
     * anything.
     */
    private GoodsDetail.Type goodsType = GoodsDetail.Type.None;

    private View rootView = null;
    private LinearLayout displayArea = null;
    TextView priceView;
    TextView compensationView;
    TextView guaranteeView;

    Button payBtn;
    TextView serviceFeeView;
    View serviceFeeRow;

    LoadingImageView picView;
    TextView discountView;
    TextView depositView;
    TextView speedServiceView;
    TextView workerLevelView;

    TextView finishTimeView;

    private int accentColor = 0;
    /**
     * Number of async loads still outstanding; setupSections raises it once for each load it
     * starts, each callback lowers it through onSectionLoaded, and the rows are built only when it
     * reaches zero.
     */
    private int pendingCount = 0;

    /**
     * Told that this page is being hidden when a purchase comes back as finished, just before the
     * page goes back.
     */
    private PageCallback pageCallback = null;

    // 加载图片,折扣数据,保证金数据,加速服务数据
    String[] picUris;
    String goodsName;
    /**
     * discountData and depositData both come from the product-param response, and extraServiceData
     * from the extra service list; each stays null when its request fails, and its row is then
     * left out.
     */
    DiscountData discountData;
    DepositData depositData;
    ExtraServiceData extraServiceData;

    // 用户选择的代练等级
    String levelName="默认";
    /**
     * Price of the chosen worker level; refreshPrice and the worker row add it only when its
     * integer part is above zero.
     */
    float levelPrice=0;
    /**
     * basePrice at the moment the level picker was last opened; onPayClick compares it with the
     * current basePrice to find a stale level price.
     */
    float selectedLevelPrice = 0;
    /**
     * Stays -1 until a level is chosen, and is passed unchanged into the BuyDesc.
     */
    int levelIndex=-1;
    /**
     * Shown as an extra "+N元" after the guarantee text for DD goods, and counted in the coverage
     * total of the pay confirmation.
     */
    int levelFee=0;
    /**
     * Appended to the compensation text for DD goods and added, together with levelFee, to the
     * coverage total in onPayClick.
     */
    int levelFeeExtra=0; // 额外费用

    /**
     * Created and filled by loadParams only for WP_Normal goods; otherwise it stays null and
     * addAttrRows adds nothing.
     */
    NamePairsList paramList = null; // 游戏属性

    /**
     * 用户选择的参数, -1表示没有选择
     */
    int depositIndex = -1; // 保证金
    /**
     * Indexes into the "upspeed" and "upwins" lists of extraServiceData; refreshPrice and
     * onPayClick ignore any index outside its list.
     */
    int speedIndex = -1;
    int winIndex = -1;

    // 所有价格相关的东西
    protected BuyData.PriceItem[] priceItems;
    /**
     * Sum of the price items before discount, deposit, extras and level price; discount
     * thresholds, extra service prices and the stale-level check are all measured against it.
     */
    float basePrice;
    /**
     * Set only by refreshPrice through FeeCalculator, and copied unchanged into the BuyDesc in
     * goToBuy.
     */
    float payPrice; // 最终付款
    /**
     * Amount and threshold of the rule that matched in the last refreshPrice; both are reset to
     * zero when no rule matches, so goToBuy passes zero in that case.
     */
    float discount;
    float discountThreshold;

    /**
     * Also run on every onRefresh, so the title, back button and hidden right button are set again
     * each time the page is refreshed.
     */
    private void setupActionBar() {
        ActionBarHelper helper = new ActionBarHelper(getActivity());

        helper.setTitle("商品信息");
        helper.showBackButton();
        helper.setRightButtonVisible(false);
    }

    private void initColors()
    {
        Resources res = getResources();
        // accentColor colours the seller nickname row and the ratio and finish-time values.
        accentColor = res.getColor(R.color.lightblue);
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is kept for later lookups: bindContent finds its views here, refreshPrice reads
        // the pay total view from it, and dialogs and popups are shown against it.
        rootView = inflater.inflate(R.layout.goods_detail, null);

        // When the game's categories are not loaded yet, the loading view is shown and the load
        // result decides what happens: success binds the page, failure only hides the loading view
        // and leaves the page empty.
        if (GameApp.getGameManager(null).getCategories(goods.gameId) == null) {
            showLoading(true, false);

            GameApp.getGameManager(null).loadCategories(goods.gameId, new CategoryLoader.LoadListener() {

                @Override
                public boolean isActive() {
                    return GoodsDetailFragment.this.isActive();
                }

                @Override
                public void onLoaded(String areaName, boolean success) {
                    if (success) {
                        bindContent();
                    } else {
                        showLoading(false, false);
                    }
                }
            });
        } else {
            bindContent();
        }

        return rootView;
    }

    private void bindContent() {
        // goods.category is a key into the game's category list; a null category skips every step
        // below.
        category = GameApp.getGameManager(null).getCategories(goods.gameId).getCategory(goods.category);

        if (category != null) {
            // Price items must exist before any row builder calls applyQuantity or
            // applyItemQuantity, and before refreshPrice walks priceItems.
            initPriceItems();

            goodsName = goods.getTitle();

            displayArea = (LinearLayout) rootView.findViewById(R.id.displayArea);
            picView = (LoadingImageView) rootView.findViewById(R.id.pic_view);
            payBtn = (Button) rootView.findViewById(R.id.pay_btn);
            // Default button label; checkSelfSale, called from setupPayButton, may replace it.
            payBtn.setText(R.string.buy_goods_btn_tip);

            setupActionBar();
            initColors();
            // setupPayButton needs payBtn and picView, which are looked up just above.
            setupPayButton();

            // Only starts the loads here; the rows themselves are built once pendingCount reaches
            // zero.
            setupSections();

            // goods.tip is shown as a toast with tipExtra on a second line; tipExtra is never
            // shown without a non-empty tip.
            if (goods.tip.length() > 0) {
                String tips = goods.tip;
                if (goods.tipExtra.length() > 0) {
                    tips = tips + "\n" + goods.tipExtra;
                }
                ToastUtil.show(getActivity(), tips);
            }
        }
    }

    private void initPriceItems() {
        // Goods get one price item, except CustomEquip_Time goods, which get one per custom item,
        // so index i lines up with the item index used by applyItemQuantity and updateFinishTime.
        int itemCount = 1;
        GoodsDetail.GoodsItemDetail customGoods = null;
        boolean isCountItem = category.isCountItem();
        if (goods.type == GoodsDetail.Type.CustomEquip_Time) {
            customGoods = (GoodsDetail.GoodsItemDetail)goods;
            itemCount = customGoods.getItemCount();
        }
        // The element type follows category.isCountItem(), and refreshPrice casts each element to
        // CountPriceItem under that same test.
        if (isCountItem)
        {
            priceItems = new BuyData.CountPriceItem[itemCount];
        }
        else
        {
            priceItems = new BuyData.NormalPriceItem[itemCount];
        }
        for(int i = 0; i < itemCount; i++)
        {
            if (isCountItem)
            {
                priceItems[i] = new BuyData.CountPriceItem();
                // Only custom goods carry item ids; count items for other goods keep the default
                // itemId.
                if (customGoods != null)
                {
                    GoodsDetail.GoodsItemDetail.Item item = customGoods.getItem(i);
                    ((BuyData.CountPriceItem)priceItems[i]).itemId = item.id;
                }
            }
            else
            {
                priceItems[i] = new BuyData.NormalPriceItem();
            }
        }
    }

    private boolean checkSelfSale()
    {
        // Compares the logged-in user id with goods.sellerId; a null user id counts as not
        // self-sold. On a match the button is relabelled and disabled and true is returned.
        boolean isSelfSale = false;
        String myAccount = AccountUtil.getUserId(getActivity());
        if (myAccount != null && myAccount.equals(goods.sellerId))
        {
            payBtn.setText("自售商品");
            payBtn.setBackgroundColor(getResources().getColor(R.color.lightblue));
            payBtn.setEnabled(false);
            isSelfSale = true;
        }
        return isSelfSale;
    }

    private void setupPayButton() {
        // Self-sold goods get no click listener, so onPayClick cannot be reached from the button.
        if (!checkSelfSale())
        {
            payBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onPayClick();
                }
            });
        }

        // picView is attached even when the goods has no pictures; showPics makes its container
        // visible only after pictures have been loaded.
        picView.attach(this, true);
        picView.setShowCountInfo(true);
    }

    /**
     * 设置商品
     */
    public void setGoods(GoodsDetail goods, GoodsDetail.Type type) {
        // Only stores the values; nothing is rebuilt, so this has to run before
        // onCreateContentView.
        this.goods = goods;
        goodsType = type;
    }

    /**
     * An openCode of 0 is taken as a return to this page; the price is refreshed so selections made on
     * a child page (deposit, extra service, worker level) show up.
     */
    @Override
    public void onRefresh(int openCode) {
        setupActionBar();
        // Other open codes only set up the action bar again.
        if (openCode == 0) {
            refreshPrice();
            // Reapplies the self-sale label and disabled state to the pay button.
            checkSelfSale();
        }
    }

    private void setupSections() {
        // A category with pictures requests the product images through requestPictures.
        boolean loadsPictures = category.hasPictures();
        // Each flag stands for one async load. The product-param request, which brings both
        // discount rules and deposit options, runs when the goods has an extra guarantee or a
        // speed service.
        boolean hasGuaAndSpeed = goods.hasExtraGuarantee || goods.hasSpeedService;
        // The extra DD service list is requested only for DD goods that have extra services.
        boolean hasExtraDd = goods.saleType == GameCategory.SaleType.SaleType_DD && goods.hasExtraDd;
        // Goods attribute params are loaded only for WP_Normal goods.
        boolean hasGameProgram = goods.type == GoodsDetail.Type.WP_Normal;
        // The service fee and compensation need the fee rules.
        boolean needsFeeRules = RuleManager.getInstance().getRules() == null;
        // All loads are counted before any of them starts, so a callback that comes back before
        // the other requests are sent cannot bring pendingCount to zero early. For example, with
        // an extra guarantee, pictures and no cached fee rules the count is 3, and three callbacks
        // are needed before rows appear.
        if (hasGuaAndSpeed) {
            ++pendingCount;
        }
        if (hasExtraDd) {
            ++pendingCount;
        }
        if (loadsPictures) {
            ++pendingCount;
        }
        if (hasGameProgram) {
            ++pendingCount;
        }
        if (needsFeeRules) {
            ++pendingCount;
        }

        // With nothing to load, the rows are built at once.
        if (pendingCount == 0) {
            addAllRows();
            showLoading(false, false);
        } else {
            showLoading(true, false);

            if (hasGuaAndSpeed) {
                requestProductParam();
            }
            if (hasExtraDd) {
                requestExtraDdList();
            }
            if (loadsPictures) {
                requestPictures();
            }
            if (hasGameProgram) {
                loadParams();
            }
            if (needsFeeRules) {
                requestFeeRules();
            }
        }
    }

    private void onSectionLoaded() {
        // Every callback calls this whether its load worked or not, so a failed load still lets
        // the page build, only without that section's data.
        --pendingCount;
        if (pendingCount == 0) {
            showLoading(false, false);
            addAllRows();
        }
    }

    private void addAllRows() {
        // Order matters: addGoodsRows creates priceView, serviceFeeView and the other views
        // refreshPrice writes to, and addTimeRows sets finishTimeView before its custom item rows
        // call setItemQuantity; addBuyNumberRow comes after both because applyQuantity refreshes
        // the price.
        showPics();
        addGoodsRows();
        addTimeRows();
        addExtraRowsDetail();
        addBuyNumberRow();
        addSellerRows();

        // Final refresh for paths that set quantities without refreshing, such as fixed custom
        // items that only call applyItemQuantity.
        refreshPrice();
    }

    /**
     * 设置购买数量
     */
    protected void addBuyNumberRow()
    {
        // DD goods in ddMode 2 get no quantity row and no applyQuantity call, so their price items
        // stay at zero and refreshPrice falls back to goods.price.
        if (goods.saleType == GameCategory.SaleType.SaleType_DD && category.getDdMode() == 2)
        {
            return;
        }

        // Single-buy categories cast goods to GoldDetail; when singlePrice is positive the whole
        // lot is one purchase, with count set to -1, unitPrice from singlePrice and total from
        // goods.totalPrice.
        if (category.isSingleBuy())
        {
            GoodsDetail.GoldDetail goldGoods = (GoodsDetail.GoldDetail)goods;
            if (goldGoods.singlePrice > 0)
            {
                // 只允许购买一个
                BuyData.NormalPriceItem priceItem = (BuyData.NormalPriceItem)priceItems[0];
                priceItem.count = -1;
                priceItem.unitPrice = goldGoods.singlePrice;
                priceItem.total = IntParser.toFloat(goods.totalPrice);
                refreshPrice();
                return;
            }
        }


        Context context = getActivity();

        final boolean hasSelect = hasNumSelect();
        final boolean isCountItem = category.isCountItem();
        // Quantities here are in hundredths: parseCents of "1.5" gives 150, and every selectable
        // step is one such unit. A missing or zero quantity counts as 1 (100).
        final int unitCents = IntParser.parseCents(goods.quantity) > 0 ? IntParser.parseCents(goods.quantity) : 100;
        if (hasSelect)
        {

            // For count items the limit is the category's max count in hundredths, otherwise the
            // stock in hundredths; dividing by unitCents turns it into a number of units. Stock "10"
            // with quantity "2" gives 1000 / 200 = 5 units.
            int max = isCountItem
                    ? (category.getMaxCount() * 100)
                    : IntParser.parseCents(goods.stock);
            int min = IntParser.toInt(goods.minBuy);
            // A missing or zero minimum becomes one unit.
            if (min == 0)
            {
                min = 1;
            }

            max /= unitCents;
            if (!isCountItem && goods.limitBuy) // 限制购买数量, 仅对非代练商品
            {
                // The purchase limit only narrows max, and only when positive: with max 5 units a
                // limit of 3 gives 3, while a limit of 8 leaves 5.
                int limitNum = IntParser.toInt(goods.limitNum);
                if (limitNum > 0 && limitNum < max) {
                    // 缩小max变成限制售买数量
                    max = limitNum;
                }
            }


            View tbody = addDisplayArea(true, null, 0);
            // The maximum row appears only for a positive max and is shown in goods units, max *
            // unitCents / 100: 5 units with unitCents 200 shows 10 followed by unitName.
            if (max > 0)
            {
                View view = LevelIconFactory.getRow(context, tbody, null, 0);
                TextView attrView = (TextView)view.findViewById(R.id.item_attr);
                attrView.setText("最多购买数量");
                TextView valueView = (TextView)view.findViewById(R.id.item_value);
                valueView.setText(IntParser.format(max *unitCents / 100.0f, false) + goods.unitName);
            }
            // add buy
            View view = LevelIconFactory.getSelectRow(context, tbody, null, 0);
            TextView attrView = (TextView)view.findViewById(R.id.item_attr);
            attrView.setText("购买");
            final BuyNumSelect select = (BuyNumSelect)view.findViewById(R.id.buy_num_select);
            // The selector's own text is turned off because the listener writes the amount in
            // goods units instead of the step count.
            select.setAutoUpdateText(false);
            // The range is counted in steps of one unit, not in goods units; the empty string
            // passes no unit label to the selector.
            select.setRange(min, max, 1, "");
            select.setListener(new BuyNumSelect.OnNumChangedListener() {

                @Override
                public void onNumChanged(int selects) {
                    // With unitCents 150, three steps show 4.5 and unitName, while applyQuantity
                    // receives 3.
                    String numText = IntParser.format(selects * unitCents / 100.0f, false) + goods.unitName;
                    select.setText(numText);
                    applyQuantity(selects);
                }
            });
            // Starts the selector at the minimum number of steps.
            select.setValue(min, true);
        }
        else
        {
            // 只允许购买一个
            applyQuantity(1);
        }
    }

    /*
     * 是否需要开启数量选择
     */
    protected boolean hasNumSelect() {
        if (goods.saleType == GameCategory.SaleType.SaleType_Normal)
        {
            // For normal goods a quantity choice is offered only when the per-lot quantity string
            // differs from the stock string: "1" against "10" gives a selector, "10" against "10"
            // sells the whole stock at once. The test compares text, so "10" and "10.0" count as
            // different.
            return !goods.quantity.equals(goods.stock);
        }
        else if (goods.saleType == GameCategory.SaleType.SaleType_DD)
        {
            // For DD goods the category alone decides.
            if (category.allowNumSelect())
                return true;
            return false;
        }
        else
        {
            // Any other sale type buys a single unit.
            return false;
        }
    }

    /*
     * 请求产品参数(满额优惠, 保证金)
     */
    private void requestProductParam() {
        String urlStr = String.format("%s/product/get_product_param", ApiRequest.baseUrl);

        ApiRequest request = new ApiRequest(urlStr, 0);
        request.addParam("dbno", goods.dbno);

        PromotionStore.PromotionInfo promotionInfo = GameApp.getPromotionStore().load(category.gameId, category.categoryId);
        if (promotionInfo != null) {
            // The promoter id is sent whenever promotion info is stored for this game and
            // category; the trade key and trade code are sent only when the key is non-empty.
            request.addParam("tuiguang_id", promotionInfo.promoterId);
            if (promotionInfo.tradeKey.length() > 0) {
                request.addParam("tg_trade_key", promotionInfo.tradeKey);
                request.addParam("tg_trade_code", promotionInfo.tradeCode);
            }
        }

        request.send(new RequestCallback() {

            @Override
            public boolean isActive() {
                return GoodsDetailFragment.this.isActive();
            }

            @Override
            public void onResult(Object owner, String response, boolean isOK) {
                // One response is parsed twice, once for discount rules and once for deposit
                // options; on failure both stay null and their rows are skipped.
                if (isOK) {
                    discountData = DiscountData.parse(response);
                    depositData = DepositData.parse(response);
                }

                // Counted as done whether or not the request worked.
                onSectionLoaded();
            }
        });
    }

    /*
     * 请求费率规则
     */
    private void requestFeeRules() {
        // The update result is ignored; addGoodsRows and refreshPrice call FeeCalculator either
        // way once the count reaches zero.
        RuleManager.getInstance().updateRules(RuleManager.TYPE_FEE, new RuleManager.RuleCallback() {

            @Override
            public boolean isAttached() {
                return GoodsDetailFragment.this.isActive();
            }

            @Override
            public void onUpdated(int type, boolean result) {
                onSectionLoaded();
            }
        });
    }

    /*
     * 请求额外的代练服务列表
     */
    private void requestExtraDdList() {
        String urlStr = String.format("%s/product/extra_dd_list", ApiRequest.baseUrl);

        ApiRequest request = new ApiRequest(urlStr, 1);
        request.addParam("dbno", goods.dbno);

        request.send(new RequestCallback() {

            @Override
            public boolean isActive() {
                return GoodsDetailFragment.this.isActive();
            }

            @Override
            public void onResult(Object owner, String response, boolean isOK) {
                // On failure extraServiceData stays null and the extra service row is not added.
                if (isOK) {
                    extraServiceData = ExtraServiceData.parse(response);
                }

                onSectionLoaded();
            }
        });
    }

    /*
     * 请求商品图片
     */
    private void requestPictures()
    {
        // Loads the product pictures; showPics shows them only when
        // the list is not null.
        PictureLoader.load(goods.dbno, new PictureLoader.Callback() {

            @Override
            public boolean isActive() {
                return GoodsDetailFragment.this.isActive();
            }

            @Override
            public void onLoaded(PictureLoader pictureLoader, boolean success, String msg) {
                // The loader's uris are kept whenever a loader is handed back, without checking
                // the success flag; showPics relies on picUris being null when nothing came back.
                if (pictureLoader != null) {
                    picUris = pictureLoader.getUris();
                }

                onSectionLoaded();
            }
        });
    }

    private void showPics()
    {
        if (picUris != null)
        {
            View picContainerView = rootView.findViewById(R.id.pic_container);
            picContainerView.setVisibility(View.VISIBLE);

            // The container is shown, all uris are handed to picView, and the first uri is
            // displayed.
            picView.setUris(picUris);
            picView.showImage(picUris[0] , false);
        }
    }

    private void addGoodsRows() {
        // The whole goods section is skipped when goodsType is None.
        if (goodsType != GoodsDetail.Type.None) {
            int kvIndex = 0;
            Context context = getActivity();

            // First section, with its title bar hidden.
            View tbody = addDisplayArea(false, null, 0);

            // 商品名称
            LevelIconFactory.addRow(context, tbody, kvIndex++, "商品名称", goods.getTitle());

            // 套餐名称
            GoodsDetail.DdDetail dd = GoodsDetail.asType(goods, GoodsDetail.DdDetail.class);
            // The package row appears only for DD details that have a package name.
            if (dd != null && dd.packageName.length() > 0) {
                LevelIconFactory.addRow(context, tbody, kvIndex++, "套餐名称", dd.packageName);
                kvIndex++;
            }

            // 售价
            View view = LevelIconFactory.addStyledRow(context, tbody, kvIndex++, goods.discountFlag != 0 ? "售价" + "(优惠价)" : "售价", null, null, "", Integer.valueOf(Color.RED));
            // The price value starts empty and refreshPrice fills it with basePrice; the label
            // gets the discount-price mark when goods.discountFlag is non-zero.
            priceView = (TextView)view.findViewById(R.id.item_value);

            // 服务费
            int serviceFee = FeeCalculator.getServiceFee(true, goods.saleType, IntParser.toFloat(goods.price));
            // The first fee is worked out from the listed price; refreshPrice later recomputes it
            // from the full total and hides the row when it comes to zero.
            view = LevelIconFactory.addStyledRow(context, tbody, kvIndex++, "服务费", null, null, serviceFee == 0 ? "无" : String.format("%s元", serviceFee), Integer.valueOf(Color.RED));
            serviceFeeRow = view;
            serviceFeeView = (TextView)view.findViewById(R.id.item_value);

            // 满元优惠
            int discountCount = discountData != null ? discountData.size() : 0;
            // The discount row exists only when rules were loaded; its value reads "无" until
            // refreshPrice finds a matching rule, and the help icon lists each rule as its
            // threshold and amount.
            if (discountCount > 0) {
                view = LevelIconFactory.addStyledRow(context, tbody, kvIndex++, "满额优惠", null, null, "无", Integer.valueOf(Color.RED));

                discountView = (TextView)view.findViewById(R.id.item_value);
                TextView attr = (TextView)view.findViewById(R.id.item_attr);
                GoodsViewHelper.setRightDrawable(attr, R.drawable.help32);
                final int count = discountCount;
                attr.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        String text = "当订单金额满足如下条件时:";
                        for (int i = 0; i < count; i++) {
                            DiscountData.Rule item = discountData.get(i);
                            text = text + "\n满" + item.threshold + "元减" + item.amount + "元";
                        }

                        HelpPopup.show(getActivity(), rootView, "说明", text, "(满减优惠只限订单原价)");
                    }
                });
            }

            // 加速服务
            if (extraServiceData != null && (extraServiceData.count("upspeed") > 0 || extraServiceData.count("upwins") > 0)) {
                // The extra service row appears when either the speed or the win list is
                // non-empty. Tapping it opens a child page with the list, the current basePrice
                // and the current indexes; setSpeedWinIndex is the setter for the choice, and
                // onRefresh with code 0 reprices once the page is shown again.
                view = LevelIconFactory.addStyledRow(context, tbody, kvIndex++, "购买附加高级服务", null, null, IntParser.format(0.0f, false) + "元", Integer.valueOf(Color.RED));
                View arrow = view.findViewById(R.id.item_arrow);
                arrow.setVisibility(View.VISIBLE);
                speedServiceView = (TextView)view.findViewById(R.id.item_value);
                View.OnClickListener listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BuyGoodsExtraDDServiceFrag frag = new BuyGoodsExtraDDServiceFrag();
                        frag.setData(extraServiceData, basePrice, speedIndex, winIndex);
                        frag.setDetailFragment(GoodsDetailFragment.this);
                        FragmentNavigator.open(GoodsDetailFragment.this, frag, 0, false);
                    }
                };
                speedServiceView.setOnClickListener(listener);
                arrow.setOnClickListener(listener);
            }

            // 保证金
            if (depositData != null && depositData.size() > 0) {
                // The deposit row appears only when deposit options were loaded; its value starts
                // at zero and refreshPrice shows the chosen option's price.
                view = LevelIconFactory.addStyledRow(context, tbody, kvIndex++, "购买额外账号保障", null, null, IntParser.format(0.0f, false) + "元", Integer.valueOf(Color.RED));
                View arrow = view.findViewById(R.id.item_arrow);
                arrow.setVisibility(View.VISIBLE);

                TextView attr = (TextView)view.findViewById(R.id.item_attr);
                GoodsViewHelper.setRightDrawable(attr, R.drawable.help32);
                attr.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        HelpPopup.show(getActivity(), rootView, "说明", "通过额外支付金额获得卖家更多的保证金保证\n，一旦交易出现问题，将获得更高的赔偿", "");
                    }
                });

                depositView = (TextView)view.findViewById(R.id.item_value);
                View.OnClickListener listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BuyGoodsExtraDepositFrag frag = new BuyGoodsExtraDepositFrag();
                        // The child page gets the options, the current basePrice and the current
                        // index; setDepositIndex is the setter for its choice.
                        frag.setData(depositData, basePrice, depositIndex);
                        frag.setDetailFragment(GoodsDetailFragment.this);
                        FragmentNavigator.open(GoodsDetailFragment.this, frag, 0, false);
                    }
                };
                depositView.setOnClickListener(listener);
                arrow.setOnClickListener(listener);
            }

            // 选择打手
            if (goods.saleType == GameCategory.SaleType.SaleType_DD) {
                // Only DD goods get a worker level row, which starts with levelName's default
                // text.
                view = LevelIconFactory.addStyledRow(context, tbody, kvIndex++, "选择打手等级", null, null, IntParser.format(0.0f, false) + "元", Integer.valueOf(Color.RED));
                View arrow = view.findViewById(R.id.item_arrow);
                arrow.setVisibility(View.VISIBLE);

                TextView att = (TextView)view.findViewById(R.id.item_attr);

                workerLevelView = (TextView)view.findViewById(R.id.item_value);
                workerLevelView.setText(levelName);

                View.OnClickListener listener = new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Snapshot of basePrice for the stale-level check in onPayClick.
                        selectedLevelPrice = basePrice;

                        WorkerDDLevelFragment fragment = new WorkerDDLevelFragment();
                        fragment.setGoods(goods);
                        fragment.setPrice(basePrice);
                        fragment.setLevelListener(GoodsDetailFragment.this);

                        FragmentNavigator.open(GoodsDetailFragment.this, fragment, 0, false);
                    }
                };
                workerLevelView.setOnClickListener(listener);
                arrow.setOnClickListener(listener);
            }


            // 无货/黑金赔付
            String title = null;
            // The compensation title depends on sale type: normal and CDKey goods use the normal
            // title, and every other sale type uses the DD title.
            if (goods.saleType == GameCategory.SaleType.SaleType_Normal ||
                    goods.saleType == GameCategory.SaleType.SaleType_CDKey) {
                title = GuaranteeTitles.getTitle(GuaranteeTitles.TYPE_NORMAL);
            } else {
                title = GuaranteeTitles.getTitle(GuaranteeTitles.TYPE_DD);
            }
            // The first text uses the integer part of goods.compensation; refreshPrice replaces
            // it, with a computed value for non-DD goods and with the stored value plus level
            // extras for DD goods.
            String compensation = String.format("%d元", IntParser.toInt(goods.compensation));

            view = LevelIconFactory.addStyledRow(context, tbody, kvIndex++, title, null, R.drawable.pei, compensation, Integer.valueOf(Color.BLACK));
            compensationView = (TextView)view.findViewById(R.id.item_value);

            // 垫付保证金
            if (goods.saleType == GameCategory.SaleType.SaleType_DD) {
                // The guarantee row and guaranteeView exist only for DD goods, and refreshPrice
                // writes guaranteeView only in its DD branch.
                title = GuaranteeTitles.getTitle(GuaranteeTitles.TYPE_GUARANTEE);
                String guarantee = String.format("%d元", IntParser.toInt(goods.guarantee));
                view = LevelIconFactory.addStyledRow(context, tbody, kvIndex++, title, null, R.drawable.bao, guarantee, Integer.valueOf(Color.BLACK));
                guaranteeView = (TextView)view.findViewById(R.id.item_value);
            }

            // 库存
            if (goods.saleType == GameCategory.SaleType.SaleType_Normal &&
                    goods.type != GoodsDetail.Type.Bid &&  goods.type != GoodsDetail.Type.CDKey &&
                    goods.category.length() > 0) {
                // Normal goods other than Bid and CDKey, with a category key, get a stock row;
                // when the category hides stock, the per-lot quantity is shown under the quantity
                // title instead.
                GameCategory category = GameApp.getGameManager(null).getCategories(goods.gameId).getCategory(goods.category);
                title = "库存";
                String value = String.format("%s%s", goods.stock, goods.unitName);
                if (!category.showStock()) {
                    title = "数量";
                    value = String.format("%s%s", goods.quantity, goods.unitName);
                }

                LevelIconFactory.addRow(context, tbody, kvIndex++, title, value);
            }

            // 交易方式
            String tradeWay = GoodsDetail.TRADE_MODES[goods.tradeMode];
            // goods.tradeMode is used as an index into GoodsDetail.TRADE_MODES to get the label.
            LevelIconFactory.addRow(context, tbody, kvIndex++, "交易方式", tradeWay);

            // 接单时间
            if (goods.tradeMode == 0 && (goods.saleType == GameCategory.SaleType.SaleType_Normal ||
                    goods.saleType == GameCategory.SaleType.SaleType_DD)) {
                // The accept-hours row appears only for trade mode 0 on normal or DD goods with
                // both ends set, the same bounds that compareWorkTime checks before buying.
                if (goods.acceptStart.length() > 0 && goods.acceptEnd.length() > 0) {
                    String value = String.format("%s - %s", goods.acceptStart, goods.acceptEnd);
                    LevelIconFactory.addRow(context, tbody, kvIndex++, "接单时间", value);
                }
            }

            // 发布日期
            String value = String.format("%s", goods.publishDate);
            // The publish date is shown as given.
            LevelIconFactory.addRow(context, tbody, kvIndex++, "发布日期", value);
        }
    }

    /*
    * 添加区服
    */
    private void addAccountRows() {
        if (goodsType != GoodsDetail.Type.None) {
            int kvIndex = 0;
            Context context = getActivity();
            View tbody = addDisplayArea(true, "", 0);

            boolean hasCamp = GameApp.getGameManager(null).getGameInfo(goods.gameId).hasCamp();
            boolean isAccount = GameTypes.isAccountGame(goods.gameId);

            // Account games show server name and account kind as the account type and only the
            // area as the region; other games show area and server name together in the region
            // row.
            if (isAccount) {
                // 账号类型
                String text;
                ArrayList<String> textlist = new ArrayList<String>();
                textlist.add(goods.serverName);
                textlist.add(goods.accountKind);
                text = TextJoiner.join(textlist);
                LevelIconFactory.addRow(context, tbody, kvIndex++, "账号类型", text);
            }

            // 区服
            String text;
            ArrayList<String> textlist = new ArrayList<String>();
            if (isAccount) {
                textlist.add(goods.areaName);
                text = TextJoiner.join(textlist);
            } else {
                textlist.add(goods.areaName);
                textlist.add(goods.serverName);
                text = TextJoiner.join(textlist);
            }
            LevelIconFactory.addRow(context, tbody, kvIndex++, "区服", text);

            // Normal goods show the camp when the game has camps; DD goods show "全部" for an empty
            // camp or profession, and show the profession only when the category config showZhiYe
            // is "1".
            if (goods.saleType == GameCategory.SaleType.SaleType_Normal) {
                if (hasCamp)
                    LevelIconFactory.addRow(context, tbody, kvIndex++, "阵营", goods.camp);
            } else if (goods.saleType == GameCategory.SaleType.SaleType_DD) {
                GoodsDetail.DdDetail dd = GoodsDetail.asType(goods, GoodsDetail.DdDetail.class);
                if (dd != null) {
                    if (hasCamp) {
                        String camp = dd.camp;
                        if (camp.length() == 0) {
                            camp = "全部";
                        }
                        LevelIconFactory.addRow(context, tbody, kvIndex++, "阵营", camp);
                    }

                    String showZhiye = category.getConfig("showZhiYe", "");
                    if (showZhiye.equals("1")) {
                        String zhiye = dd.profession;
                        if (zhiye.length() == 0) {
                            zhiye = "全部";
                        }

                        LevelIconFactory.addRow(context, tbody, kvIndex++, "职业", zhiye);
                    }
                }
            }

            // 显示游戏
            String gameName = GameApp.getGameManager(null).getGameName(goods.gameId);
            // The game name row comes last in this section.
            LevelIconFactory.addRow(context, tbody, kvIndex++, "游戏", gameName);
        }
    }

    /**
     * 商家信息
     */
    private void addSellerRows() {
        // Goods flagged hideSeller get no seller section at all.
        if (goodsType != GoodsDetail.Type.None && !goods.hideSeller) {
            int kvIndex = 0;
            Context context = getActivity();
            // The section gets a title only for DD goods; an empty title hides the title text.
            String headText = goods.saleType == GameCategory.SaleType.SaleType_DD ?
                    "卖家" : "";
            View tbody = addDisplayArea(true, headText, 0);

            // 商家昵称
            String value = goods.sellerNickname;
            // The nickname is drawn in the accent colour, and tapping anywhere on the row opens
            // the seller's shop.
            View view = LevelIconFactory.addStyledRow(context, tbody, kvIndex++,
                    "卖家昵称", accentColor, null, value, accentColor);
            View arrow = view.findViewById(R.id.item_arrow);
            arrow.setVisibility(View.VISIBLE);
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    openSellerShop();
                }
            });

            // The two contact rows are offered only for sellers with a positive DD shop level or
            // shop type 1, and each appears only when its value is non-empty.
            if (goods.ddShopLevel > 0 || goods.shopType == 1) // 显示卖家联系方式
            {
                if (!goods.sellerQQ.isEmpty()) {
                    LevelIconFactory.addRow(context, tbody, kvIndex++, "卖家QQ", goods.sellerQQ);
                }

                if (!goods.sellerWeChat.isEmpty()) {
                    LevelIconFactory.addRow(context, tbody, kvIndex++, "卖家微信", goods.sellerWeChat);
                }
            }

            // 招牌英雄
            GoodsDetail.DdDetail dd = GoodsDetail.asType(goods, GoodsDetail.DdDetail.class);
            // The signature hero row appears only for DD details that carry a hero.
            if (dd != null && dd.hero.length() > 0) {
                LevelIconFactory.addRow(context, tbody, kvIndex++, "招牌英雄", dd.hero);
            }

            // 卖家信用等级
            LevelIconFactory.addRow(context, tbody, kvIndex, "信用等级", "");

            // The credit row above was added at kvIndex without moving it on, so setLevelIcons
            // draws the level icons into that same row; only then does the index advance.
            LevelIconFactory.setLevelIcons(context, tbody, kvIndex++, IntParser.toInt(goods.sellerLevel));

            // 订单数
            String text = "";
            // DD goods show completed orders with the "单" suffix and other goods show the amount
            // sold with unitName; an empty soldCount leaves the value blank.
            if (goods.saleType == GameCategory.SaleType.SaleType_DD) {
                text = "成交订单数";
                value = (goods.soldCount.length() > 0) ?
                        String.format("%s单", IntParser.format(goods.soldCount, false)) : "";
            } else {
                text = "销售量";
                value = (goods.soldCount.length() > 0) ?
                        String.format("%s%s", IntParser.format(goods.soldCount, false), goods.unitName) : "";
            }
            LevelIconFactory.addRow(context, tbody, kvIndex++, text, value);
        }
    }

    private void openSellerShop() {
        // The shop page is filled from the seller fields of this goods and opened with open code
        // 0, so coming back here triggers a price refresh.
        PersonalShopFragment shopPage = new PersonalShopFragment();
        shopPage.setGameId(goods.gameId);
        ShopInfo item = new ShopInfo();
        item.name = goods.sellerNickname;
        item.account = goods.sellerId;
        item.creditLevel = goods.sellerLevel;
        item.rating = goods.sellerRating;
        item.notice = goods.sellerNotice;
        shopPage.setShopInfo(item);
        FragmentNavigator.open(this, shopPage, 0, false);
    }

    /**
     * 展示代练项
     */
    private void addExtraRows()
    {
        // Only CustomEquip_Time goods list custom items; addTimeRows calls this after its
        // finish-time row.
        if (goods.type == GoodsDetail.Type.CustomEquip_Time) {
            GoodsDetail.GoodsItemDetail customGoods = GoodsDetail.asType(goods, GoodsDetail.GoodsItemDetail.class);
            if (customGoods != null) {
                int itemCount = customGoods.getItemCount();
                if (itemCount != 0) {
                    // showTime controls the finish-time row for items bought in a fixed quantity.
                    final boolean showTime = category.showFinishTime();

                    Context context = getActivity();
                    for (int i = 0; i < itemCount; i++) {
                        final GoodsDetail.GoodsItemDetail.Item item = customGoods.getItem(i);
                        // Each item gets its own titled section, and item index i matches
                        // priceItems[i].
                        View tbody = addDisplayArea(true, String.format("代练项: %s", item.name), 0);

                        int buyRow = 0;
                        // Items marked customQuantity let the buyer choose how many; other items
                        // are sold in a fixed quantity.
                        if (item.customQuantity) {
                            // Result-fee items show the result price, the labour fee per unit and
                            // the finish time, so the buy row goes to position 3; other items show
                            // one per-unit price row and the buy row goes to position 1.
                            if (item.hasResultFee) {
                                LevelIconFactory.addRow(context, tbody, 0, "成功出结果", String.format("%s元", item.resultPrice));
                                LevelIconFactory.addRow(context, tbody, 1, "辛苦费", String.format("%s元/%s", item.laborFee, item.unit));
                                LevelIconFactory.addRow(context, tbody, 2, "完成时间", item.getFinishTime());
                                buyRow = 3;
                            } else {
                                String value = String.format("%s元/%s", item.price, item.unit);
                                LevelIconFactory.addRow(context, tbody, 0, "价格", value);
                                buyRow = 1;
                            }

                            int fixedNum = IntParser.toInt(item.fixedNum);
                            // A positive fixedNum shows a fixed amount and only sets the price
                            // item; the final refreshPrice in addAllRows brings it into the total.
                            if (fixedNum > 0) {
                                View view = LevelIconFactory.getRow(context, tbody, null, buyRow++);
                                TextView attrView = (TextView)view.findViewById(R.id.item_attr);
                                attrView.setText("购买");
                                TextView valueView = (TextView) view.findViewById(R.id.item_value);
                                valueView.setText(fixedNum + item.unit);
                                applyItemQuantity(i, item, fixedNum);
                            } else {
                                // Without a fixed number the buyer picks between the item's minNum
                                // and maxNum in steps of one.
                                View view = LevelIconFactory.getSelectRow(context, tbody, null, buyRow++);
                                TextView attrView = (TextView)view.findViewById(R.id.item_attr);
                                attrView.setText("购买");
                                final int minNum = IntParser.toInt(item.minNum);
                                final BuyNumSelect select = (BuyNumSelect)view.findViewById(R.id.buy_num_select);

                                int min = minNum;
                                int max = IntParser.toInt(item.maxNum);
                                if (fixedNum > 0) {
                                    min = fixedNum;
                                    max = fixedNum;
                                }
                                // The item is stored as the selector's tag, and the listener reads
                                // it back from there.
                                select.setTag(item);
                                if (fixedNum > 0) {
                                    select.setRange(fixedNum, fixedNum, 1, item.unit);
                                } else {
                                    select.setRange(min, max, 1, item.unit);
                                }
                                final int index = i;
                                select.setListener(new BuyNumSelect.OnNumChangedListener() {
                                    @Override
                                    public void onNumChanged(int num) {
                                        GoodsDetail.GoodsItemDetail.Item tmp = (GoodsDetail.GoodsItemDetail.Item)select.getTag();
                                        // Each change reprices the item, may update the finish
                                        // time, and refreshes the total.
                                        setItemQuantity(index, tmp, num);
                                    }
                                });
                                // Applies the minimum at once through setItemQuantity, which
                                // refreshes the price because priceView was already created by
                                // addGoodsRows.
                                setItemQuantity(i, item, min);
                            }
                        } else {
                            // 固定数量
                            LevelIconFactory.addRow(context, tbody, 0, "价格", item.price + "元");
                            // The finish time for a fixed item is shown only when the category
                            // asks for it.
                            if (showTime) {
                                LevelIconFactory.addRow(context, tbody, 1, "完成时间", item.getFinishTime());
                            }

                            // 设置数量
                            int fixedNum = IntParser.toInt(item.fixedNum);
                            // A fixed number of zero or less is treated as one unit.
                            if (fixedNum <= 0) {
                                fixedNum = 1;
                            }
                            applyItemQuantity(i, item, fixedNum);
                        }
                    }
                }
            }
        }
    }

    /**
     * 时间数据
     */
    private void addTimeRows()
    {
        // CDKey goods get no time or attribute section.
        if (goods.saleType == GameCategory.SaleType.SaleType_CDKey) {
            return;
        }

        // Untitled section shared by the rows below for the goods' type.
        View tbody = addDisplayArea(true, "", 0);

        int kvIndex = 0;
        Context context = getActivity();
        if (goods.type == GoodsDetail.Type.Golden) {
            // Golden goods show their ratio text in the accent colour.
            View counterView = LevelIconFactory.addStyledRow(context, tbody,
                    kvIndex++, "折算比", null, null,
                    GoodsDetail.GoldDetail.asType(goods, GoodsDetail.GoldDetail.class).getRatioText(), Integer.valueOf(accentColor));
        }
        else if (goods.type == GoodsDetail.Type.WP_Normal) {
            // Equipment rows appear only for fields that are set, and the level row only when its
            // integer value is above zero.
            GoodsDetail.EquipDetail equip = GoodsDetail.GoldDetail.asType(goods, GoodsDetail.EquipDetail.class);

            if (equip.equipType != null && !equip.equipType.equals("")) {
                LevelIconFactory.addRow(context, tbody, kvIndex++, "装备类型", equip.equipType);
            }
            if (IntParser.toInt(equip.equipLevel) > 0) {
                String level = equip.equipLevel;
                if (level.length() > 0) {
                    LevelIconFactory.addRow(context, tbody, kvIndex++, "装备等级", level + "级");
                }
            }
            if (equip.profession != null && !equip.profession.equals("")) {
                LevelIconFactory.addRow(context, tbody, kvIndex++, "适合职业", equip.profession);
            }
            if (equip.slot != null && !equip.slot.equals("")) {
                LevelIconFactory.addRow(context, tbody, kvIndex++, "装备部位", equip.slot);
            }
            if (equip.requirement != null && !equip.requirement.equals("")) {
                // A non-empty requirementExtra is appended to the requirement after a space.
                String text = equip.requirement;
                if (equip.requirementExtra != null && !equip.requirementExtra.equals("")) {
                    text += " " + equip.requirementExtra;
                }
                LevelIconFactory.addRow(context, tbody, kvIndex++, "适用条件", text);
            }
        }
        else if (goods.saleType == GameCategory.SaleType.SaleType_DD) {
            // 代练信息
            GoodsDetail.TimeInfo timeInfo = (GoodsDetail.TimeInfo)(goods.getExtra("TimeInfo"));
            // DD goods show a time row only when a TimeInfo extra is attached; an estimated time
            // is preferred, and the finish time is used when the estimate is empty.
            if (timeInfo != null) {
                String title = null;
                String finishTime = timeInfo.getEstimatedTime();
                if (finishTime.length() > 0) {
                    title = "预计完成时间";
                } else {
                    title = "完成时间";
                    finishTime = timeInfo.getFinishTime();
                }

                View timeView = LevelIconFactory.addStyledRow(context, tbody, kvIndex++, title, null, null, finishTime, Integer.valueOf(accentColor));
                // Kept so that updateFinishTime can replace the text when custom item quantities
                // change.
                finishTimeView = (TextView)timeView.findViewById(R.id.item_value);
            }
        }

        // Custom items and attribute rows follow in their own sections, after this one.
        if (goods.type == GoodsDetail.Type.CustomEquip_Time) {
            addExtraRows();
        } else if (goods.type == GoodsDetail.Type.WP_Normal) {
            // 游戏参数
            addAttrRows();
        }
    }

    private void addAttrRows() {
        // No attribute list, or an empty one, adds no section.
        int count = paramList != null ? paramList.size() : 0;
        if (count != 0) {
            // count rows are created in advance and then filled at positions 0 to count - 1.
            View view = addDisplayArea(true, "附属属性", count);
            Context context = getActivity();
            int index = 0;
            for (int i = 0; i < count; ++i) {
                LevelIconFactory.addRow(context, view, index++, paramList.get(i).getName(), paramList.get(i).getValue());
            }
        }
    }

    protected void loadParams()
    {
        // A fresh list is created before loading so ProductParams.load fills this instance;
        // onLoaded ignores the success flag, so a failed load simply leaves the list empty.
        paramList = new NamePairsList();
        ProductParams.load(goods.dbno, paramList, new ProductParams.Listener() {

            @Override
            public boolean isActive() {
                return GoodsDetailFragment.this.isActive();
            }

            @Override
            public void onLoaded(boolean success) {
                onSectionLoaded();
            }
        });
    }

    private void addExtraRowsDetail()
    {
        // Only time-based DD types carry content, notice and promise texts.
        if (goods.type != GoodsDetail.Type.Equipment_Time && goods.type != GoodsDetail.Type.CustomEquip_Time) {
            return;
        }

        Context context = getActivity();

        GoodsDetail.DdDetail dd = GoodsDetail.asType(goods, GoodsDetail.DdDetail.class);
        View tbody = null;
        // The category is looked up again into a local variable; its config decides which texts
        // are shown.
        GameCategory category = GameApp.getGameManager(null).getCategories(goods.gameId).getCategory(goods.category);
        boolean showContent = category.getConfig("showContent", "").equals("1");
        boolean showReq = category.getConfig("showRequire", "").equals("1");

        // Content is shown only when config showContent is "1" and the text is non-empty; each
        // text gets its own titled section with one row prepared in advance.
        if (showContent && dd.content.length() > 0)
        {
            String content = dd.content;
            tbody = addDisplayArea(true, "代练内容", 1);
            LevelIconFactory.addRow(context, tbody, 0, content, "");
        }

        String text = dd.notice;
        // The notice is shown in red only when config showRequire is "1".
        if (showReq && text.length() > 0)
        {
            tbody = addDisplayArea(true, "玩家须知", 1);
            LevelIconFactory.addStyledRow(context, tbody, 0, text, Integer.valueOf(Color.RED), null, "", null);
        }

        text = dd.promise;
        // The promise is shown whenever it is non-empty, without a config check.
        if (text.length() > 0)
        {
            tbody = addDisplayArea(true, "代练承诺", 1);
            LevelIconFactory.addStyledRow(context, tbody, 0, text, Integer.valueOf(Color.RED), null, "", null);
        }
    }

    /**
     * Adds a new section to the page. With hasTitle and no text the title is hidden and a 5 dp
     * top padding is used instead; rowCount rows are created up front for callers that then fill
     * positions 0 to rowCount-1.
     */
    private View addDisplayArea(boolean hasTitle, String text, int rowCount)
    {
        Context context = getActivity();

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        LinearLayout displayAreaView = (LinearLayout)inflater.inflate(R.layout.goods_detail_displayarea, null);
        if (hasTitle)
        {
            TextView textView = (TextView)displayAreaView.findViewById(R.id.area_title);
            if (text == null || text.length() == 0)
            {
                displayAreaView.setPadding(0, DisplayUtils.dpToPx(getActivity(), 5), 0, 0);
                textView.setVisibility(View.GONE);
            }
            else
            {
                textView.setText(text);
            }
        }
        else
        {
            // Without hasTitle the whole title bar is hidden, not only the text.
            View titleView = displayAreaView.findViewById(R.id.displayArea_titleBar);
            titleView.setVisibility(View.GONE);
        }

        // 预先创建行
        for (int i = 0; i < rowCount; ++i) {
            LevelIconFactory.inflateRow(context, displayAreaView, inflater, i);
        }

        // Sections are appended in call order, so the order of calls in addAllRows and addTimeRows
        // sets the page order.
        displayArea.addView(displayAreaView);

        return displayAreaView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 购买完成
        if (requestCode == REQUEST_BUY_GOODS && resultCode == Activity.RESULT_OK) {
            // After a finished purchase the callback is told this page is hidden before the page
            // backs out.
            if (pageCallback != null) {
                pageCallback.onPageHidden(GoodsDetailFragment.class);
            }

            getActivity().onBackPressed();
        }
    }

    public void setPageCallback(PageCallback callback)
    {
        pageCallback = callback;
    }

    private void applyQuantity(int quantity)
    {
        // Only the first price item is used, since only custom goods have more than one and they
        // go through applyItemQuantity instead.
        BuyData.PriceItem itemPrice = priceItems[0];
        itemPrice.count = quantity;
        // The total is the unit price times the count: price "12.5" with quantity 3 gives 37.5.
        itemPrice.total = IntParser.toFloat(goods.price) * quantity;
        refreshPrice();
    }

    private void applyItemQuantity(int index, GoodsDetail.GoodsItemDetail.Item item, int quantity)
    {
        // Only custom goods reach this, and their items are count items.
        BuyData.CountPriceItem itemPrice = (BuyData.CountPriceItem)priceItems[index];
        itemPrice.count = quantity;
        // Result-fee items charge the result price plus the labour fee per unit. With labourFee
        // "5", count 4 and resultPrice "30", fee is 20 and total is 50; because useFee is true,
        // refreshPrice adds the fee of 20, not the total.
        if (item.hasResultFee)
        {
            itemPrice.fee = IntParser.toFloat(item.laborFee) * itemPrice.count;
            itemPrice.total = IntParser.toFloat(item.resultPrice);
            itemPrice.total += itemPrice.fee;
            itemPrice.useFee = true;
        }
        else
        {
            // Other items cost price times count, with fee equal to total: price "8" with count 3
            // gives 24 for both.
            itemPrice.total = IntParser.toFloat(item.price) * itemPrice.count;
            itemPrice.fee = itemPrice.total;
            itemPrice.useFee = false;
        }
    }

    private void setItemQuantity(int index, GoodsDetail.GoodsItemDetail.Item item, int quantity)
    {
        applyItemQuantity(index, item, quantity);

        // The finish time is recalculated only when the category shows finish times.
        if (category.showFinishTime())
        {
            updateFinishTime();
        }
        refreshPrice();
    }

    // 按购买数量更新完成时间
    private void updateFinishTime()
    {
        // There is no finish-time view when the goods had no DD time row, so nothing is updated.
        if (finishTimeView == null)
        {
            return;
        }

        GoodsDetail.GoodsItemDetail customGoods = GoodsDetail.asType(goods, GoodsDetail.GoodsItemDetail.class);
        if (customGoods == null)
        {
            return;
        }

        int itemCount = customGoods.getItemCount();
        if (itemCount == 0)
        {
            return;
        }

        boolean countsTime = false;
        int total = 0;
        for(int i = 0; i < itemCount; i++)
        {
            GoodsDetail.GoodsItemDetail.Item item = customGoods.getItem(i);
            if (item.countTime)
            {
                countsTime = true;
                // Only items marked countTime add to the total, each as count times timePerUnit:
                // counts 2 and 3 with timePerUnit 60 and 30 give 210.
                total += priceItems[i].count * IntParser.toInt(item.timePerUnit);
            }
        }

        if (countsTime)
        {
            // When the counted items add up to zero, the goods' defaultTime is shown instead.
            if (total == 0)
            {
                total = IntParser.toInt(customGoods.defaultTime);
            }
            finishTimeView.setText(DateUtil.formatDuration(total));
        }
    }

    /**
     * 选择购买保证金
     */
    public void setDepositIndex(int index) {
        // Only stores the index; the price changes on the next refreshPrice, such as the one run
        // by onRefresh with code 0.
        depositIndex = index;
    }

    /**
     * 选择升级服务
     */
    public void setSpeedWinIndex(int speedIndex, int winIndex) {
        // Only stores the indexes; the price changes on the next refreshPrice.
        this.speedIndex = speedIndex;
        this.winIndex = winIndex;
    }

    /**
     * 选择的等级
     */
    public void selectLevel(String title, int level, float amount, int ddsafe, int ddcomplete, Object extra) {
        // Maps the listener arguments onto setLevel: title to levelName, level to levelIndex,
        // amount to levelPrice, ddsafe to levelFee and ddcomplete to levelFeeExtra; extra is
        // dropped and no refresh happens here.
        setLevel(title, level, amount, ddsafe, ddcomplete);
    }

    public void setLevel(String levelName, int levelIndex, float levelPrice,  int levelFee, int feeExtra) {
        this.levelName = levelName;
        this.levelPrice = levelPrice;
        this.levelIndex = levelIndex;
        this.levelFee = levelFee;
        this.levelFeeExtra = feeExtra;
    }

    private void refreshPrice()
    {
        // priceView is null before the goods rows are built and whenever goodsType is None.
        if (priceView == null)
        {
            return;
        }

        // For count items, items with useFee add their fee and the others their total; normal
        // items always add their total.
        boolean isCountItem = category.isCountItem();
        float newPrice = 0;
        for(int i = 0; i < priceItems.length; i++)
        {
            if (isCountItem)
            {
                BuyData.CountPriceItem itemPrice = (BuyData.CountPriceItem)priceItems[i];
                if (itemPrice.useFee)
                {
                    newPrice += itemPrice.fee;
                }
                else
                {
                    newPrice += itemPrice.total;
                }
            }
            else
            {
                newPrice += priceItems[i].total;
            }
        }
        // A zero sum, as with DD goods in ddMode 2 that never set a quantity, falls back to the
        // listed price.
        if (newPrice == 0)
        {
            newPrice = IntParser.toFloat(goods.price);
        }
        basePrice = newPrice;

        int discountCount = discountData != null ? discountData.size() : 0;
        if (discountCount > 0) {
            boolean canCompute = false;
            // Rules are scanned from the last one back, and the first whose threshold the
            // truncated base price reaches is applied. With rules of 100 off 10 and 200 off 30, a
            // base of 250 matches 200 and drops to 220, and a base of 150 skips 200 and matches
            // 100, giving 140.
            for (int index = discountCount - 1; index >= 0; index--) {
                DiscountData.Rule item = discountData.get(index);
                if ((int) basePrice >= item.threshold) {
                    canCompute = true;
                    discount = (float) item.amount;
                    discountThreshold = (float) item.threshold;

                    discountView.setText("减" + item.amount + "元 ");
                    break;
                }
            }

            if (canCompute) {
                newPrice = newPrice - (float)discount;
                // Any result below one cent is set to zero.
                if ((int)(newPrice * 100) <= 0) {
                    newPrice = 0;
                }
            } else {
                discount = 0;
                discountThreshold = 0;
                discountView.setText("无");
            }
        }

        int depositCount = depositData!=null ? depositData.size() : 0;
        int fixFee = 0;
        if (depositCount > 0) {
            float depositPrice = 0;
            // A valid deposit index adds that option's price to the total and keeps its guarantee
            // in fixFee for the guarantee text.
            if (depositIndex >= 0 && depositIndex < depositCount) {
                DepositData.DepositItem item = depositData.get(depositIndex);
                depositPrice = item.price;
                fixFee = item.guarantee;
                newPrice += depositPrice;
            }
            // With no deposit chosen the row shows zero.
            depositView.setText(IntParser.format(depositPrice, false) + "元");
        }

        float extra = 0;
        // The service row exists only when the list holds a speed or win service.
        if (extraServiceData != null && speedServiceView != null) {
            int upSpeedCount = extraServiceData.count("upspeed");
            int upWinCount = extraServiceData.count("upwins");
            // Extra service prices are worked out from basePrice, before the discount, not from
            // the running total.
            if (speedIndex >= 0 && speedIndex < upSpeedCount) {
                ExtraServiceData.ExtraServiceItem item = extraServiceData.get("upspeed", speedIndex);
                extra += ExtraServiceData.calcPrice(item, basePrice);
            }
            if (winIndex >= 0 && winIndex < upWinCount) {
                ExtraServiceData.ExtraServiceItem item = extraServiceData.get("upwins", winIndex);
                extra += ExtraServiceData.calcPrice(item, basePrice);
            }
            newPrice += extra;
            speedServiceView.setText(IntParser.format(extra, false) + "元");
        }

        // The price row shows basePrice; the discounted total with all add-ons goes to the pay
        // total view.
        priceView.setText(IntParser.format(basePrice, true));
        if (workerLevelView != null) {
            workerLevelView.setText(levelName);
            // A level price counts only when its integer part is positive, and the row then shows
            // it after the level name.
            if (IntParser.toInt(levelPrice) > 0) {
                workerLevelView.setText(levelName + "(" + IntParser.format(levelPrice, false) + "元)");
                newPrice += levelPrice;
            }
        }

        // 重新计算值
        boolean isSellerQQGame = category.isQQGame();
        // The pay price and service fee are both worked out from the full total, including
        // deposit, extras and level price.
        payPrice = FeeCalculator.getPayPrice(newPrice, goods.saleType, isSellerQQGame);
        int serviceFee = FeeCalculator.getServiceFee(true, goods.saleType, newPrice);
        serviceFeeView.setText(serviceFee != 0 ? serviceFee + "元" : "无");
        serviceFeeRow.setVisibility(serviceFee != 0 ? View.VISIBLE : View.GONE);

        TextView tv = (TextView)rootView.findViewById(R.id.pay_prices_tv);
        tv.setText(IntParser.format(payPrice, false));

        // Non-DD goods show a compensation computed from basePrice, and only when the goods lists
        // any compensation; DD goods show the stored compensation plus the level extra, for
        // example "50" with levelFeeExtra 10 gives "50元+10元".
        if (goods.saleType != GameCategory.SaleType.SaleType_DD)
        {
            int compensation = 0;
            if (IntParser.parseCents(goods.compensation) > 0)
            {
                compensation = FeeCalculator.getCompensation(goods.saleType, isSellerQQGame, basePrice);
            }
            String compensationText = compensation != 0 ? compensation + "元" : "无";
            compensationView.setText(compensationText);
        }
        else
        {
            String compensationText = IntParser.format(goods.compensation, false);
            if (levelFeeExtra > 0) {
                compensationText += "元+" + levelFeeExtra + "元";
            } else {
                compensationText += "元";
            }
            compensationView.setText(compensationText);

            String guaranteeText = IntParser.toInt(goods.guarantee) + "元";
            // Deposit and level fees are appended as separate amounts: guarantee "100" with fixFee
            // 20 and levelFee 0 gives "100元+20元".
            if (fixFee > 0) {
                guaranteeText += "+" +fixFee+ "元";
            }

            if (levelFee > 0) {
                guaranteeText += "+" + levelFee + "元";
            }
            guaranteeView.setText(guaranteeText);
        }
    }

    private String parseCurrentTime(String text)
    {
        // Any failed response, missing field or parse error gives an empty string, which the
        // caller treats as failure.
        String currText = "";
        try {
            JSONObject json = new JSONObject(text);
            if (!ApiRequest.isSuccess(json, text))
            {
                return currText;
            }

            currText = JsonFields.getString(json, "cur_time", "");
            if (currText.length() == 0)
                return currText;

            currText = currText.trim();

            // Only the part after the last space is kept, so a value ending in " 09:30:00" gives
            // "09:30:00"; with no space, lastIndexOf returns -1 and the whole text is kept.
            int index = currText.lastIndexOf(' ');
            currText = currText.substring(index+1);
        } catch (JSONException e) {
            e.printStackTrace();
            currText = "";
        }

        return currText;
    }

    private static int toSeconds(String text)
    {
        // Reads hours, then optional minutes and seconds: "09:30" gives 34200, "09:30:15" gives
        // 34215 and "9" gives 32400.
        int result = 0;
        if (text == null || text.length() == 0)
        {
            return 0;
        }

        String []items = text.split(":");
        result += IntParser.toInt(items[0]) * 3600;
        if (items.length > 1)
        {
            result += IntParser.toInt(items[1]) * 60;
        }
        if (items.length > 2)
        {
            result += IntParser.toInt(items[2]);
        }
        return result;
    }

    /*
     * 对比购买时间。 currText 当前时间; 返回 0 表示在接单时间内; 1 表示在接单时间之后; -1 表示在接单时间之前
     */
    private int compareWorkTime(String currText)
    {
        // Goods without both accept bounds count as always accepting.
        if (goods.acceptStart.length() == 0 || goods.acceptEnd.length() == 0)
        {
            return 0;
        }

        int sval = toSeconds(goods.acceptStart);
        // Adding 59 lets the whole last minute count: with hours 09:00 to 18:00, 18:00:30 is
        // 64830, inside the end of 64859, so it gives 0, while 18:01:00 gives 1 and 08:59:00 gives
        // -1.
        int eval = toSeconds(goods.acceptEnd)+59;

        int cval = toSeconds(currText);
        if (cval >= sval && cval <= eval)
        {
            return 0;
        }
        else
        {
            return (cval < sval ? -1 : 1);
        }
    }

    /*
     * 下单前先获取当前时间,再决定购买时间是否在接单时间内, 异步获取
     */
    private void fetchCurrentTime()
    {
        // Step two of paying: onPayClick confirms, submitOrder shows loading and calls this, and
        // the server time then goes to confirmWorkTime.
        String urlStr = String.format("%s/common/get_current_time",ApiRequest.baseUrl);
        ApiRequest request = new ApiRequest(urlStr, 0);
        request.send(new RequestCallback() {

            @Override
            public boolean isActive()
            {
                return GoodsDetailFragment.this.isActive();
            }

            @Override
            public void onResult(Object dlg, String content, boolean isOK)
            {
                // The loading view shown by submitOrder is hidden on every result.
                showLoading(false, false);
                String text = "";
                if (isOK)
                {
                    text = parseCurrentTime(content);
                }
                // A failed request or an unreadable time stops the purchase with a toast.
                if (text.length() == 0)
                {
                    ToastUtil.show(getActivity(), "抱歉, 无法获取当前时间!");
                }
                else
                {
                    confirmWorkTime(text);
                }
            }
        });
    }

    /*
     * 点击购买
     */
    private void onPayClick()
    {
        // A base price whose integer part is below one blocks paying.
        if (IntParser.toInt(basePrice) <= 0)
        {
            ToastUtil.show(getActivity(), "金额错误");
            return;
        }

        // selectedLevelPrice records basePrice at the moment the level picker was opened; if a
        // level price was chosen and the quantity changed since, the level price was worked out
        // for another base and must be chosen again.
        if (IntParser.toInt(levelPrice) > 0 && IntParser.toInt(selectedLevelPrice) > 0 && IntParser.toInt(selectedLevelPrice) != IntParser.toInt(basePrice)) {
            ToastUtil.show(getActivity(), "选择打手等级信息已过期, 请重新选择");
            return;
        }


        // Non-DD goods show a computed compensation only when the goods lists a non-zero
        // compensation.
        boolean hasCompensation = IntParser.parseCents(goods.compensation) != 0;

        DepositData.DepositItem item = null;
        float deposit = 0; // 保证金
        // The coverage total counts the deposit option's guarantee, not its price.
        if ( depositData != null && depositIndex >= 0 && depositIndex < depositData.size())
        {
            item = depositData.get(depositIndex);
            deposit = item.guarantee;
        }

        float speup = 0;
        ExtraServiceData.ExtraServiceItem speupItem = null;
        ExtraServiceData.ExtraServiceItem winupItem = null;
        if (extraServiceData != null) {
            if (speedIndex >= 0 && speedIndex < extraServiceData.count("upspeed")) {
                speupItem = extraServiceData.get("upspeed", speedIndex);
                // The extra services add their compensation, not their price, to the coverage
                // total.
                speup += speupItem.compensation;
            }

            if (winIndex >= 0 && winIndex < extraServiceData.count("upwins")) {
                winupItem = extraServiceData.get("upwins", winIndex);
                speup += winupItem.compensation;
            }
        }

        // 提示用户
        String text = "";
        if (goods.saleType == GameCategory.SaleType.SaleType_DD)
        {
            // DD coverage adds the stored compensation, guarantee, deposit guarantee, extra
            // compensation and, when the worker row exists, both level fees: 50, 100, 20, 0 and 10
            // + 5 give 185.
            float guarantee = IntParser.toFloat(goods.compensation) + IntParser.toFloat(goods.guarantee) + deposit + speup;
            if (workerLevelView != null) {
                guarantee += levelFee + levelFeeExtra;
            }
            if (IntParser.parseCents(goods.guarantee) != 0)
            {
            }

            if (IntParser.toInt(guarantee) > 0) {
                text = String.format("  任何代练都会有风险，如果因此发生了封号或被降级，商家最高只能赔付%s元。\n  是否继续?", IntParser.format(guarantee, false));
            } else {
                text = "  该商家没有任何的安全保障！如果发生封号或降级，我们不承诺赔付。\n是否继续?";
            }
        }
        else
        {
            // Non-DD coverage is zero unless the goods lists a compensation, and then it is the
            // computed compensation plus deposit guarantee and extras.
            float compensation = hasCompensation ? (FeeCalculator.getCompensation(goods.saleType, category.isQQGame(), basePrice) + deposit + speup) : 0;
            if (compensation > 0)
            {
                text = String.format("如果发生无货或黑金，商家将为您赔付%s元(实际金额以商城最新规则为准)。\n  是否继续?", IntParser.format(compensation, false));
            }
            else
            {
                text = "  该商家没有任何的安全保障！如果发生无货或黑金，将没有任何赔付。\n  是否继续?";
            }
        }
        if (text.length() > 0)
        {
            // Confirming goes on to submitOrder; cancelling does nothing.
            ConfirmDialog dialog = new ConfirmDialog(getActivity(), text, new ConfirmDialog.ConfirmDialogListener() {

                @Override
                public void onConfirm() {
                    // 继续购买
                    submitOrder();
                }

                @Override
                public void onCancel() {
                }
            });
            dialog.show(rootView);
        }
        else
        {
            submitOrder();
        }
    }

    /*
     * 提交购买前先检查接单时间
     */
    private void submitOrder()
    {
        // The loading view stays up until fetchCurrentTime gets its answer.
        showLoading(true, false);
        fetchCurrentTime();
    }

    private void confirmWorkTime(String text)
    {
        // 0 means the server time falls inside the accept hours, and the purchase goes ahead
        // without asking.
        int timeState = compareWorkTime(text);
        if (timeState == 0)
        {
            goToBuy();
        }
        else
        {
            // Outside the hours the buyer is told delivery moves to the next day's hours after the
            // end ("次日") or to today's hours before the start ("今日").
            String infoText = String.format("  当前时间不在卖家接单时间内，如果继续购买，\n发货时间将自动调整至%s接单时间，是否继续？",
                    (timeState > 0 ? "次日" : "今日"));
            ConfirmDialog dlg = new ConfirmDialog(getActivity(), infoText, new ConfirmDialog.ConfirmDialogListener() {
                @Override
                public void onConfirm() {
                    goToBuy();
                }

                @Override
                public void onCancel() {
                }
            });
            dlg.show(rootView);
        }
    }

    private void goToBuy()
    {
        // 提交给购买页
        BuyData.BuyDesc desc = new BuyData.BuyDesc();
        // The BuyDesc is a snapshot of the page state at the moment the buyer goes ahead.
        desc.goods = goods;
        desc.goodsName = goodsName;
        desc.basePrice = basePrice;
        desc.discount = discount;
        desc.discountThreshold = discountThreshold;

        // Custom goods also pass their begin and target values.
        if (goods.type == GoodsDetail.Type.CustomEquip_Time)
        {
            GoodsDetail.GoodsItemDetail customGoods = (GoodsDetail.GoodsItemDetail)goods;
            desc.customBegin = customGoods.customBegin;
            desc.customTarget = customGoods.customTarget;
        }

        // 选择的保证金
        if ( depositIndex >= 0 && depositIndex < depositData.size())
        {
            desc.depositItem = depositData.get(depositIndex);
        }
        // extraItems is created only when a speed or win service is chosen, so it stays null with
        // no extras.
        if ( speedIndex >= 0)
        {
            ExtraServiceData.ExtraServiceItem item = extraServiceData.get("upspeed", speedIndex);
            if (desc.extraItems == null)
            {
                desc.extraItems = new ArrayList<>();
            }
            desc.extraItems.add(item);
        }
        if ( winIndex >= 0)
        {
            ExtraServiceData.ExtraServiceItem item = extraServiceData.get("upwins", winIndex);
            if (desc.extraItems == null)
            {
                desc.extraItems = new ArrayList<>();
            }
            desc.extraItems.add(item);
        }

        desc.levelIndex = levelIndex;
        desc.payPrice = payPrice;
        desc.priceItems = priceItems;

        // The description is handed to the buy manager before the activity starts; a RESULT_OK
        // reply is handled in onActivityResult.
        GameApp.getBuyMgr(getActivity()).setBuyDesc(desc);
        Intent intent = new Intent(getActivity(), BuyGoodsActivity.class);
        startActivityForResult(intent, REQUEST_BUY_GOODS);
    }
}
