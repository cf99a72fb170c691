/*
 * Form for publishing a new custom package product, or for editing an existing one when the base
 * class supplies editProduct. onCreateContentView runs initViews, then bindListeners, then
 * fillEditData. That order matters: the listeners and the edit fill both use the helpers, the
 * price field and the measure that initViews creates. Region data loads asynchronously and is
 * bound to the views in onLoaded. The entrust and accept-time options are kept opposite to each
 * other by listeners, and onEntrustInfoLoaded sets which one is available. When publishing,
 * collectPriceInfo must fill priceInfo before checkInput reads it, and publishProduct then turns
 * the form into a ProductPublisher call.
 */
package com.telralor.game.ui.user.seller.sellgoods;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.telralor.game.GameApp;
import com.telralor.game.account2.UserInfo;
import com.telralor.game.chongnengbase.ext_basic.NamePairsList;
import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.chongnengbase.ui.EditDelCtrl;
import com.telralor.game.dd.R;
import com.telralor.game.master.game.category.GameCategory;
import com.telralor.game.master.inputhelp.InputHelpList;
import com.telralor.game.master.product.ProductPublisher;
import com.telralor.game.ui.goodslist.GoodsListListener;
import com.telralor.game.ui.main.ActionBarHelper;
import com.telralor.game.ui.user.seller.RegionHelper;
import com.telralor.game.ui.user.seller.SellerOptionHelper;
import com.telralor.game.util.FragmentNavigator;
import com.telralor.game.utils.IntParser;

/**
 * 出售自定义套餐商品
 */
public class CustomTaoCanProductFragment extends SellProductBaseFragment implements
        GoodsListListener, InputHelperFragment.InputHelperListener {

    RegionHelper regionHelper;
    EntrustHelper entrustHelper;
    AcceptTimeHelper acceptTimeHelper;
    BuyLimitHelper buyLimitHelper;
    SellerOptionHelper sellerHelper;

    EditText unitPriceEdit;
    EditText taocanTitleEdit;
    /**
     * The package chosen for this product. It is null until the user picks one in openEditTaocan
     * or fillEditData creates it in edit mode.
     */
    GameCategory.Taocan taocanInfo;

    /**
     * Time unit name shown in the need-time label and sent with the product.
     */
    private String unitName;
    /**
     * Stored need-time units per unit the user types: the form shows stored / measure and
     * publishes typed × measure. initUnitInfo never leaves it at 0, so the division in
     * fillEditData is safe from a zero divisor.
     */
    private int measure = 1;
    private TextView contentHintView;
    private TextView requireHintView;
    /**
     * Hint format strings taken once from the hint views' original text, each with one integer
     * placeholder. They must be read before the first counter update overwrites that text.
     */
    private String contentHintFormat;
    private String requireHintFormat;

    @Override
    public View onCreateContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.contentView = inflater.inflate(R.layout.sell_custom_taocan, container, false);

        initViews();
        bindListeners();

        fillEditData();
        return this.contentView;
    }

    @Override
    public void onRefresh(int page) {
        super.onRefresh(page);
        setupActionBar();
        // On page 0, focus moves to the no_focus view.
        if (page == 0) {
            contentView.findViewById(R.id.no_focus).requestFocus();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private void setupActionBar() {
        ActionBarHelper actionBar = new ActionBarHelper(getActivity());
        actionBar.setTitle(String.format("出售-%s", this.category.name));
        actionBar.setLeftButton(0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        actionBar.setRightButtonVisible(false);
    }

    private void initViews() {
        setupActionBar();
        this.setSellType("sell_dd");

        this.initCommonViews();

        this.taocanTitleEdit = (EditText) contentView.findViewById(R.id.taocan_title);
        this.initRegionViews();
        this.initRoleViews();
        this.initEntrustViews();

        // The user id is needed only for a newly created RegionHelper.
        UserInfo user = GameApp.getUserManager(null).getUserInfo();
        this.requestEntrustInfo(true);
        // An existing helper is reused, keeping its user id and any regions it already loaded.
        if (regionHelper == null) {
            regionHelper = new RegionHelper();
            regionHelper.setUserId(user.id);
        }
        // The loading indicator stays up until onLoaded receives the region list and hides it.
        this.showLoading(true, false);
        regionHelper.loadRegions(this, this.category.gameId);

        // 委托交易
        entrustHelper = new EntrustHelper(contentView, this.category.gameId);
        // 接单时间
        acceptTimeHelper = new AcceptTimeHelper(contentView);
        buyLimitHelper = new BuyLimitHelper(contentView);

        // Starting state: entrust is unavailable and unchecked, accept time is checked, and both
        // sections are collapsed. onEntrustInfoLoaded may enable entrust later.
        entrustHelper.setAvailable(false);
        entrustHelper.setChecked(false);
        buyLimitHelper.setChecked(false);
        acceptTimeHelper.setChecked(true);
        entrustHelper.setExpanded(false);
        acceptTimeHelper.setExpanded(false);

        sellerHelper = new SellerOptionHelper();
        sellerHelper.init(contentView, GameCategory.SaleType.SaleType_DD, false);

        this.unitPriceEdit = (EditText) contentView.findViewById(R.id.unit_price);
        this.initUnitInfo();

        // Only the config value "1" shows a section. A missing key defaults to "" and so hides it.
        boolean showContent = this.category.getConfig("showContent", "").equals("1");
        boolean showRequire = this.category.getConfig("showRequire", "").equals("1");
        if (!showContent) {
            contentView.findViewById(R.id.content_container).setVisibility(View.GONE);
        }
        if (!showRequire) {
            contentView.findViewById(R.id.require_container).setVisibility(View.GONE);
        }
        // With both sections hidden, the whole detail block is removed too.
        if (!showContent && !showRequire) {
            contentView.findViewById(R.id.detail_content).setVisibility(View.GONE);
        }

        this.contentHintView = (TextView) contentView.findViewById(R.id.product_content_hints);
        this.requireHintView = (TextView) contentView.findViewById(R.id.product_require_hints);
        this.contentHintFormat = this.contentHintView.getText().toString();
        this.requireHintFormat = this.requireHintView.getText().toString();
    }

    private void bindListeners() {
        contentView.findViewById(R.id.input_help).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openInputHelper();
            }
        });

        contentView.findViewById(R.id.edit_taocan).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openEditTaocan();
            }
        });

        // Entrust and accept time act as a pair of opposites: checking either one unchecks the
        // other, and unchecking either one checks the other. Entrust state is also passed to the
        // seller options.
        this.entrustHelper.setOnCheckChangeListener(new OptionHelper.OnCheckChangeListener() {

            @Override
            public void onCheckChanged(Object sender, boolean optionChecked) {
                if (sellerHelper != null) {
                    sellerHelper.setEntrustChecked(optionChecked);
                }

                if (!optionChecked) {
                    acceptTimeHelper.setChecked(true);
                } else {
                    acceptTimeHelper.setChecked(false);
                }
            }
        });

        this.acceptTimeHelper.setOnCheckChangeListener(new OptionHelper.OnCheckChangeListener() {

            @Override
            public void onCheckChanged(Object sender, boolean optionChecked) {
                if (!optionChecked) {
                    entrustHelper.setChecked(true);
                } else {
                    entrustHelper.setChecked(false);
                }
            }
        });

        this.unitPriceEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every edit passes the raw, unvalidated price text to the seller helper, together
                // with its current price mode.
                String strPrice = s.toString();
                sellerHelper.updatePrice(strPrice, sellerHelper.getPriceMode());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        EditDelCtrl contentCtrl = (EditDelCtrl) contentView.findViewById(R.id.product_content);
        contentCtrl.addTextWatcher(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Counts the characters of the whole current text, not only the change.
                updateContentCount(editable.toString().length());
            }
        });
        // Prefills with the category's "content" template, or empty text when none exists.
        contentCtrl.setText(getHintText(R.id.content_input_help));

        EditDelCtrl requireCtrl = (EditDelCtrl) contentView.findViewById(R.id.product_require);
        requireCtrl.addTextWatcher(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                updateRequireCount(editable.toString().length());
            }
        });
        // Prefills with the category's "require" template.
        requireCtrl.setText(getHintText(R.id.require_input_help));

        contentView.findViewById(R.id.publish_product_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onPublishClick();
            }
        });
    }

    private String getHintText(int viewId) {
        // Any id other than content_input_help yields the "require" template.
        return viewId == R.id.content_input_help ? this.category.getTemplate("content", "") : this.category.getTemplate("require", "");
    }

    private void initUnitInfo() {
        // When editing, the product's own unit and measure are used. A new product takes them from
        // category config, defaulting to "小时" and "1".
        if (editProduct != null) {
            unitName = editProduct.unitName;
            measure = IntParser.toInt(editProduct.measureQty);
        } else {
            unitName = category.getConfig("finish_unit_name", "小时");
            measure = IntParser.toInt(this.category.getConfig("finish_measure_qty", "1"));
        }

        // A measure of 0 (for example a config value of "0") becomes 1. This keeps need time from
        // collapsing to 0 in publishProduct and avoids division by zero in fillEditData.
        if (measure == 0) {
            measure = 1;
        }
        TextView timeView = (TextView) contentView.findViewById(R.id.product_needtime_des);
        // The label's layout text is a format string with one %s, filled here with the unit name.
        timeView.setText(String.format(timeView.getText().toString(), unitName));
    }

    @Override
    public void onLoaded(Object sender, boolean isShow) {
        // Binding is skipped when hideLoading() reports false.
        if (!this.hideLoading()) {
            return;
        }

        // Populates the region and server pickers from the loaded data. checkInput later checks
        // the chosen region against the same helper.
        this.regionHelper.bindViews(this.contentView, R.id.role_game_region, R.id.role_game_server);
    }

    private void updateContentCount(int inputCount) {
        // The content field has a budget of 600 characters, and the count never goes below 0. For
        // example, 120 typed shows 480 left, while 650 typed shows 0.
        int count = 600 - inputCount;
        if (count < 0) {
            count = 0;
        }
        String hintText = String.format(this.contentHintFormat, count);
        this.contentHintView.setText(hintText);
    }

    private void updateRequireCount(int inputCount) {
        // The same 600-character rule applies to the requirement field.
        int count = 600 - inputCount;
        if (count < 0) {
            count = 0;
        }
        String hintText = String.format(this.requireHintFormat, count);
        this.requireHintView.setText(hintText);
    }

    /** 如果是修改，则填写已有的商品数据 **/
    private void fillEditData() {
        if (this.editProduct == null) {
            return;
        }

        // In edit mode the publish button reads "修改".
        Button btn = (Button) contentView.findViewById(R.id.publish_product_btn);
        btn.setText("修改");

        TextView campView = (TextView) contentView.findViewById(R.id.role_game_zhenying);
        campView.setText(this.editProduct.camp);

        TextView regionInfo = (TextView) contentView.findViewById(R.id.role_game_region);
        regionInfo.setText(this.editProduct.region);

        TextView serverInfo = (TextView) contentView.findViewById(R.id.role_game_server);
        serverInfo.setText(this.editProduct.server);

        // Entrust starts unchecked when editing, which through its listener makes accept time
        // checked.
        entrustHelper.setChecked(false);
        acceptTimeHelper.setTime(this.editProduct.acceptStart, this.editProduct.acceptEnd);
        buyLimitHelper.setLimit(this.editProduct.buyLimitValue, this.editProduct.buyLimitType);
        buyLimitHelper.setChecked(this.editProduct.buyLimitEnabled);

        EditDelCtrl title = (EditDelCtrl) contentView.findViewById(R.id.product_title);
        title.setText(this.editProduct.title);

        TextView priceView = (TextView) contentView.findViewById(R.id.unit_price);
        priceView.setText(IntParser.format(this.editProduct.price, false));

        TextView needTimeView = (TextView) contentView.findViewById(R.id.product_needtime);
        // Converts the stored need time back to typed units. For example, a stored 6 with a
        // measure of 2 shows 3.
        needTimeView.setText("" + (this.editProduct.needTime / this.measure));

        int remainCount = (int) (this.editProduct.remainAmount * 100);
        int sellCount = (int) (this.editProduct.sellAmount * 100);
        if (sellCount != 0) {
            remainCount = (remainCount / sellCount);
        }

        // 是否为套餐商品
        if (this.taocanInfo == null) {
            taocanInfo = new GameCategory.Taocan();
        }

        // Assumes taocanId is non-null. An empty id keeps the blank package created above, and
        // publishProduct still sends it.
        if (this.editProduct.taocanId.length() > 0) {
            taocanInfo.id = this.editProduct.taocanId;
            taocanInfo.name = this.editProduct.taocanName;

            TextView textView = (TextView) contentView.findViewById(R.id.taocan_title);
            textView.setText(taocanInfo.name);
        }

        // If both flags are 0, the seller options are closed. Otherwise they are opened and each
        // box is checked when its flag is nonzero.
        if (this.editProduct.primaryFlag == 0 && this.editProduct.secondaryFlag == 0) {
            this.sellerHelper.setOptionsOpen(false);
        } else {
            this.sellerHelper.setOptionsOpen(true);

            this.sellerHelper.setPrimaryChecked(this.editProduct.primaryFlag == 0 ? false : true);
            this.sellerHelper.setSecondaryChecked(this.editProduct.secondaryFlag == 0 ? false : true);
        }

        EditDelCtrl content = (EditDelCtrl) contentView.findViewById(R.id.product_content);
        content.setText(this.editProduct.content);

        EditDelCtrl require = (EditDelCtrl) contentView.findViewById(R.id.product_require);
        require.setText(this.editProduct.require);
    }

    @Override
    protected void collectPriceInfo() {
        // priceInfo is created lazily and reused on later calls.
        if (this.priceInfo == null) {
            this.priceInfo = new SellProductBaseFragment.PriceInfo();
        }

        // Quantity and unit count are always "1" for this product type. Only the unit price comes
        // from user input.
        this.priceInfo.quantity = "1";
        this.priceInfo.price = this.unitPriceEdit.getText().toString();
        this.priceInfo.unitCount = "1";
    }

    @Override
    protected NamePairsList getExtraParams() {
        return null;
    }

    @Override
    protected boolean checkInput() {
        // Checks run in order: region and server, title, quantity, price, entrust, accept time,
        // then buy limit. The first failure shows a toast and returns false. priceInfo must
        // already be filled by collectPriceInfo.
        TextView gameRegionView = (TextView) contentView.findViewById(R.id.role_game_region);
        TextView gameServerView = (TextView) contentView.findViewById(R.id.role_game_server);
        String gameRegion = gameRegionView.getText().toString();
        if (gameRegion.length() == 0 || gameServerView.getText().toString().length() == 0) {
            ToastUtil.show(getActivity(), "区服不能为空");
            return false;
        } else if (!this.regionHelper.hasRegion(gameRegion)) {
            ToastUtil.show(getActivity(), "游戏大区不匹配");
            return false;
        }

        EditDelCtrl titleCtrl = (EditDelCtrl) contentView.findViewById(R.id.product_title);
        if (titleCtrl.getText().toString().length() == 0) {
            ToastUtil.show(getActivity(), "标题不能为空");
            return false;
        }

        if (IntParser.toInt(this.priceInfo.quantity) < 1) {
            ToastUtil.show(getActivity(), "数量不能为0");
            return false;
        }

        // The price is checked in cents, so for example "0" fails.
        if (IntParser.parseCents(this.priceInfo.price) < 1) {
            ToastUtil.show(getActivity(), "售价不能<1分");
            return false;
        }

        // 检验委托信息
        if (!this.entrustHelper.isEntrustValid()) {
            ToastUtil.show(getActivity(), "委托交易信息填写有误");
            return false;
        }

        // 检验接单时间
        if (this.acceptTimeHelper.isChecked() && !this.acceptTimeHelper.isValid()) {
            ToastUtil.show(getActivity(), "请填写正确的接单时间");
            return false;
        }

        if (this.buyLimitHelper.isChecked() && !this.buyLimitHelper.isValid()) {
            ToastUtil.show(getActivity(), "购买限制填写有误");
            return false;
        }

        return true;
    }

    @Override
    protected boolean publishProduct() {
        ProductPublisher publisher = new ProductPublisher(this);
        publisher.setCategory(this.category);
        publisher.setQuantity(this.priceInfo.quantity);
        publisher.setUnitCount(this.priceInfo.unitCount);

        publisher.setPrice(this.priceInfo.price);

        int needTime = IntParser.toInt(((TextView) contentView.findViewById(R.id.product_needtime)).getText().toString());
        // Converts typed units back to stored units. For example, 3 typed with a measure of 2
        // sends "6". Text that cannot be parsed goes through IntParser.toInt.
        needTime = needTime * this.measure;
        publisher.setNeedTime("" + needTime);

        publisher.setTimeUnit(this.unitName);
        publisher.setMeasure(this.measure);

        // The sale mode is always "1" for this product type.
        publisher.setSaleMode("1");

        EditDelCtrl titleCtrl = (EditDelCtrl) contentView.findViewById(R.id.product_title);
        publisher.setTitle(titleCtrl.getText().toString());

        // The equipment level comes from the category's "zblevel" template, defaulting to "0".
        publisher.setEquipLevel(category.getTemplate("zblevel", "0"));
        // 获取大区信息
        publisher.setRegion(((TextView) contentView.findViewById(R.id.role_game_region)).getText().toString());
        publisher.setServer(((TextView) contentView.findViewById(R.id.role_game_server)).getText().toString());
        publisher.setCamp(((TextView) contentView.findViewById(R.id.role_game_zhenying)).getText().toString());

        // A package is sent only once one exists. In edit mode fillEditData always creates one.
        if (this.taocanInfo != null) {
            publisher.setTaocan(taocanInfo);
        }
        // The product id is sent only in edit mode.
        if (this.editProduct != null) {
            publisher.setProductId(editProduct.productId);
        }

        EditDelCtrl contentCtrl = (EditDelCtrl) contentView.findViewById(R.id.product_content);
        publisher.setContent(contentCtrl.getText().toString());

        EditDelCtrl requireCtrl = (EditDelCtrl) contentView.findViewById(R.id.product_require);
        publisher.setRequire(requireCtrl.getText().toString());

        publisher.setAcceptTime(acceptTimeHelper.getStartTime(), acceptTimeHelper.getEndTime());

        String needMatch = this.category.getConfig("need_match_server", "0");
        if (needMatch.equals("1")) {
            publisher.setRegion(((TextView) contentView.findViewById(R.id.role_game_region)).getText().toString());
        }

        publisher.setPrimaryOption(this.sellerHelper.isPrimaryChecked());
        publisher.setSecondaryOption(this.sellerHelper.isSecondaryChecked());
        // Returns whatever publisher.publish() returns.
        return publisher.publish();
    }

    /**
     * 初始化交易数据
     */
    @Override
    protected void onEntrustInfoLoaded() {
        // Entrust and accept time are made available as opposites. With entrust info present,
        // entrust becomes available and checked and accept time unavailable. Without it, the
        // reverse holds.
        if (entrustInfo != null) {
            entrustHelper.setEntrustInfo(entrustInfo);
            entrustHelper.setAvailable(true);
            entrustHelper.setChecked(true);

            acceptTimeHelper.setAvailable(false);
        } else {
            entrustHelper.setAvailable(false);
            entrustHelper.setChecked(false);

            acceptTimeHelper.setAvailable(true);
        }
    }

    private void openInputHelper() {
        InputHelperFragment fgt = new InputHelperFragment();
        // The selected suggestion comes back through onHelpSelected.
        fgt.setListener(this);
        fgt.setCategory(this.category.gameId, this.category.categoryType, this.category.categoryId);

        FragmentNavigator.open(this, fgt, 0, false);
    }

    private void openEditTaocan() {
        SelectEditTaocanViewPageFgt fgt = new SelectEditTaocanViewPageFgt();
        // The chosen package replaces the taocan_title text and updates taocanInfo. taocanInfo is
        // created if this is the first choice.
        fgt.init(this.category.gameId, this.category.categoryId, new SelectEditTaocanViewPageFgt.OnTaocanSelectListener() {

            @Override
            public void onTaocanSelected(String taocanID, String taocanText) {
                taocanTitleEdit.setText(taocanText);
                if (taocanInfo == null) {
                    taocanInfo = new GameCategory.Taocan();
                }

                taocanInfo.id = taocanID;
                taocanInfo.name = taocanText;
            }
        });
        FragmentNavigator.open(this, fgt, 0, false);
    }

    @Override
    public void onHelpSelected(InputHelpList.HelpItem selectHelp) {
        // A chosen suggestion overwrites the product title entirely.
        EditDelCtrl title = (EditDelCtrl) contentView.findViewById(R.id.product_title);
        title.setText(selectHelp.text);
    }
}
