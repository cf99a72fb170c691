/*
 * Loads the goods list for a buy-side trade screen and parses each entry into an equivalent-price
 * goods item. The inherited load builds the request from getUrl, buildParams and getMethod. The
 * inherited response handler clears or keeps the items, then calls parseItems, which appends to
 * the list. Set gameId and categoryId before loading, because both the endpoint choice and the
 * parsing use them.
 */
package com.telralor.game.ui.goodslist;

import com.telralor.game.GameApp;
import com.telralor.game.home.data.GameTypeConfig;
import com.telralor.game.data.goods.GoodsBase;
import com.telralor.game.data.goods.GoodsFieldParser;
import com.telralor.game.chongnengbase.JsonFields;
import com.telralor.game.chongnengbase.ext_basic.NamePairsList;
import com.telralor.game.net.ApiRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BuyGoodsList extends GoodsListBase {

    /**
     * Display label the user chose; buildParams turns it into a sort_type value.
     */
    private String sortType;
    /**
     * Parsed entries in response order. parseItems appends to this list and clearItems empties it.
     * getItems hands out this same list.
     */
    private ArrayList<GoodsBase.EquivGoodsItem> items = new ArrayList<GoodsBase.EquivGoodsItem>();

    @Override
    public void setSortType(String sortType) {
        this.sortType = sortType;
    }

    public ArrayList<GoodsBase.EquivGoodsItem> getItems() {
        return items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public boolean parseItems(JSONObject jsonResult, String jsonString) {
        try {
            // 单条数据和多条数据兼容处理
            JSONArray goods = jsonResult.optJSONArray("items");
            // When the response has no "items" array, the whole result is treated as one goods
            // object and parsed as a single entry.
            if (goods == null) {
                GoodsBase goodsItem = parseItem(jsonResult, gameId, categoryId);
                if (goodsItem != null) {
                    items.add((GoodsBase.EquivGoodsItem) goodsItem);
                    return true;
                }
                return false;
            } else {

                // Entries that parse to null are skipped. The batch still counts as a success,
                // even when the array is empty.
                for (int index = 0; index < goods.length(); ++index) {
                    GoodsBase goodsItem = parseItem((JSONObject) goods.get(index), gameId, categoryId);
                    if (goodsItem != null) {
                        items.add((GoodsBase.EquivGoodsItem) goodsItem);
                    }
                }

                return true;
            }
        } catch (JSONException e) {
            // A JSON error reports failure, but entries parsed before it stay in the list.
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Fills the shared goods fields through GoodsFieldParser, then the buy-specific fields, each
     * defaulting to an empty string when missing. It always builds a new EquivGoodsItem, which
     * callers cast back from GoodsBase.
     */
    public static GoodsBase parseItem(JSONObject item, String gameId, String categoryId) {
        GoodsBase.EquivGoodsItem goodItem = new GoodsBase.EquivGoodsItem();
        GoodsFieldParser.parse(item, gameId, categoryId, goodItem);

        goodItem.equivPrice = JsonFields.getString(item, "equiv_price", "");
        goodItem.unitName = JsonFields.getString(item, "unit_name", "");
        goodItem.maxDeliverTimes = JsonFields.getString(item, "max_deliver_times", "");
        goodItem.unitName2 = JsonFields.getString(item, "unit_name2", "");
        goodItem.measureQty = JsonFields.getString(item, "measure_qty", "");

        return goodItem;
    }

    @Override
    protected void clearItems() {
        items.clear();
    }

    @Override
    protected String getUrl() {
        // Trade types are checked in a fixed order, and BuyMallCZ and BuyCZ share one endpoint. An
        // accountType of 3 selects the account list only when no trade type matches. For example,
        // tradeType "BuyDS" gives baseUrl followed by "/dianshu/buy_ds_list".
        GameTypeConfig typeConfig = GameApp.getGameManager(null).getTypeConfig(gameId, categoryId);

        if (typeConfig.tradeType.equals("BuyJB")) {
            return String.format("%s/jinbi/buy_jb_list", ApiRequest.baseUrl);
        } else if (typeConfig.tradeType.equals("BuyMallJB")) {
            return String.format("%s/jinbi/buy_mall_jb_detail", ApiRequest.baseUrl);
        }
        else if (typeConfig.tradeType.equals("BuyBuyerJB")) {
            return String.format("%s/jinbi/buy_buyer_jb_list", ApiRequest.baseUrl);
        }
        else if (typeConfig.tradeType.equals("ShougouJB")) {
            return String.format("%s/shougou/sg_list", ApiRequest.baseUrl);
        } else if (typeConfig.tradeType.equals("BuyMallDS")) {
            return String.format("%s/dianshu/buy_mall_ds_detail", ApiRequest.baseUrl);
        } else if (typeConfig.tradeType.equals("BuyDS")) {
            return String.format("%s/dianshu/buy_ds_list", ApiRequest.baseUrl);
        } else if (typeConfig.tradeType.equals("BuyBuyerDS")) {
            return String.format("%s/dianshu/buy_buyer_ds_list", ApiRequest.baseUrl);
        }
        else if (typeConfig.tradeType.equals("BuyMallCZ")
                || typeConfig.tradeType.equals("BuyCZ")) {
            return String.format("%s/chongzhi/buy_chongzhi_list", ApiRequest.baseUrl);
        } else if (typeConfig.accountType == 3) {
            return String.format("%s/game_account/buy_account_list", ApiRequest.baseUrl);
        }

        // With no match the URL is empty, and it is handed to the request as it is.
        return "";
    }

    @Override
    protected NamePairsList buildParams() {
        NamePairsList params = new NamePairsList();
        // Extra parameters are added first, so the sort parameter comes after them.
        params.addAll(extraParams);

        // A null or empty label, or any label other than the four known ones, adds no sort_type
        // parameter.
        if (sortType != null && sortType.length() > 0) {
            if (sortType.equals("销量")) {
                params.add("sort_type", "sale_qty");
            } else if (sortType.equals("价格")) {
                params.add("sort_type", "price");
            } else if (sortType.equals("发货时间")) {
                params.add("sort_type", "deliver_times");
            } else if (sortType.equals("商家信誉")) {
                params.add("sort_type", "seller_credit");
            }
        }
        return params;
    }

    @Override
    protected int getMethod() {
        return MODE_GET;
    }

    @Override
    protected boolean shouldCache() {
        // Requests are built with the cache flag set to 0.
        return false;
    }
}
