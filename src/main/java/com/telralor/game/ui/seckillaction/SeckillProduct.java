/*
 * Holds one product record from a product list response, filled from a JSON object through
 * JsonFields lookups keyed by snake_case names. Only five values (game category, sale type, trade
 * type, state and ddtype) are read as ints; every other field, including prices, quantities and
 * counts, is kept as a string for callers to parse. A fresh instance has null strings and zero
 * ints until parseJson runs, so parseJson must be called before any field is read.
 */
package com.telralor.game.ui.seckillaction;

import com.telralor.game.chongnengbase.JsonFields;

import org.json.JSONObject;

public class SeckillProduct {

    public int gameCategory;
    public String endDate;
    public String category;
    /**
     * The list cell shows 0 with a 金币 badge and 1 with a 代练 badge; any other value leaves the
     * badge untouched.
     */
    public int saleType;
    public int tradeType;
    public int state;
    public int ddType;
    public String taocanId;
    public String taocanTitle;
    public String subCategoryId;
    public String subCategoryTitle;
    public String title;
    public String spGift;
    public String content;
    public String promise;
    public String require;
    /**
     * Given to IntParser.parseCents by the list cell and shown split into a grouped integer part
     * and a two-digit decimal part; the group-buy block shows the raw string instead.
     */
    public String unitPrice; // 单价
    public String unitQty;
    /**
     * Shown with unitName as an exchange rate, so "100" with unit "金" reads "1元 = 100金".
     */
    public String equivPrice;
    /**
     * Shown as the remaining stock text, for example "剩12份".
     */
    public String stock;
    public String saleQty;
    public String dbno;
    public String unitName;
    public String unitName2;
    public String finish;
    public String isMultiQty;
    public String minQty;
    public String minBuyQty;
    public String minBuyAmount;
    public String sellerGameOs;
    public String sellerZhenying;
    public String sellerServer;
    public String sellerRegion;
    public String game;
    public String depositNoStock;
    public String depositComplete;
    public String depositDdSafe;
    public String sellerFees; // 卖家手续费字符串
    public String createDate;
    public String zbType;
    public String zhiye;
    public String zbLevel;
    public String zbPlace;
    public String saleStartTime;
    public String saleEndTime;
    public String pictureCount;
    public String isLimit; // 是否启用限购
    public String limitOrderCount;
    public String limitQty;
    public String finishUnitName;
    public String finishMeasureQty;

    public String isBuyDiscount;
    public String isBuyExtraDeposit;

    public String hasExtraDd;
    public String maxDeliverTimes; // 最大交付次数
    /**
     * The list cell calls length() on this, so it must be non-null when a product is bound; an
     * empty string means the cell shows no picture.
     */
    public String urlImage;
    public String seller;
    public String originalPrice;
    /**
     * This and tuangouUserCnt both go through Integer.parseInt when a group-buy cell is bound, so
     * they must hold plain integer text there; the cell shows their difference.
     */
    public String tuangouNeedUserCnt; // 团购需要人数
    public String tuangouUserCnt; // 团购用户个数

    /**
     * Each key is read on its own, in the same order as the field declarations, and no value is
     * checked against any other. The result is always true, so a caller cannot tell a sparse
     * record from a full one by it.
     */
    public boolean parseJson(JSONObject json) {
        gameCategory = JsonFields.getInt(json, "game_category");
        endDate = JsonFields.getString(json, "end_date");
        category = JsonFields.getString(json, "category");
        saleType = JsonFields.getInt(json, "sale_type");
        tradeType = JsonFields.getInt(json, "trade_type");
        state = JsonFields.getInt(json, "state");
        ddType = JsonFields.getInt(json, "ddtype");
        taocanId = JsonFields.getString(json, "taocan_id");
        taocanTitle = JsonFields.getString(json, "taocan_title");
        subCategoryId = JsonFields.getString(json, "sub_category_id");
        subCategoryTitle = JsonFields.getString(json, "sub_category_title");
        title = JsonFields.getString(json, "title");
        spGift = JsonFields.getString(json, "sp_gift");
        content = JsonFields.getString(json, "content");
        promise = JsonFields.getString(json, "promise");
        require = JsonFields.getString(json, "require");
        unitPrice = JsonFields.getString(json, "unit_price");
        unitQty = JsonFields.getString(json, "unit_qty");
        equivPrice = JsonFields.getString(json, "equiv_price");
        stock = JsonFields.getString(json, "stock");
        saleQty = JsonFields.getString(json, "sale_qty");
        dbno = JsonFields.getString(json, "dbno");
        unitName = JsonFields.getString(json, "unit_name");
        unitName2 = JsonFields.getString(json, "unit_name2");
        finish = JsonFields.getString(json, "finish");
        isMultiQty = JsonFields.getString(json, "is_multi_qty");
        minQty = JsonFields.getString(json, "minqty");
        minBuyQty = JsonFields.getString(json, "min_buy_qty");
        minBuyAmount = JsonFields.getString(json, "min_buy_amount");
        sellerGameOs = JsonFields.getString(json, "seller_game_os");
        sellerZhenying = JsonFields.getString(json, "seller_zhenying");
        sellerServer = JsonFields.getString(json, "seller_server");
        sellerRegion = JsonFields.getString(json, "seller_region");
        game = JsonFields.getString(json, "game");
        depositNoStock = JsonFields.getString(json, "deposit_nostock");
        depositComplete = JsonFields.getString(json, "deposit_complete");
        depositDdSafe = JsonFields.getString(json, "deposit_ddsafe");
        sellerFees = JsonFields.getString(json, "seller_fees");
        createDate = JsonFields.getString(json, "createdate");
        zbType = JsonFields.getString(json, "zbtype");
        zhiye = JsonFields.getString(json, "zhiye");
        zbLevel = JsonFields.getString(json, "zblevel");
        zbPlace = JsonFields.getString(json, "zbplace");
        saleStartTime = JsonFields.getString(json, "sale_starttime");
        saleEndTime = JsonFields.getString(json, "sale_endtime");
        pictureCount = JsonFields.getString(json, "picture_count");
        isLimit = JsonFields.getString(json, "islimit");
        limitOrderCount = JsonFields.getString(json, "limit_order_count");
        limitQty = JsonFields.getString(json, "limit_qty");
        finishUnitName = JsonFields.getString(json, "finish_unit_name");
        finishMeasureQty = JsonFields.getString(json, "finish_measure_qty");

        isBuyDiscount = JsonFields.getString(json, "is_buy_discount");

        isBuyExtraDeposit = JsonFields.getString(json, "is_buy_extra_deposit");

        hasExtraDd = JsonFields.getString(json, "has_extra_dd");
        maxDeliverTimes = JsonFields.getString(json, "max_deliver_times");
        urlImage = JsonFields.getString(json, "url_image");
        seller = JsonFields.getString(json, "seller");
        originalPrice = JsonFields.getString(json, "original_price");
        tuangouNeedUserCnt = JsonFields.getString(json, "tuangou_need_user_cnt"); // 团购需要人数
        tuangouUserCnt = JsonFields.getString(json, "tuangou_user_cnt"); // 团购用户个数

        return true;
    }
}
