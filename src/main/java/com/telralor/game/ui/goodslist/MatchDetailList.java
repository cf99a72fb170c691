/*
 * Loads the match detail of an order for the selected pids by POST and keeps the parsed
 * OrderDetailItem entries. Separately, fetchDetail POSTs for one item's detail and fills that item
 * in place. The inherited load sends buildParams, then onResponse hands each response to
 * parseItems, which adds at most one detail. parseDetail and parseDdItems are static, so the list
 * response and the fetchDetail response share the same sub-item parsing.
 */
package com.telralor.game.ui.goodslist;

import com.telralor.game.data.security.CryptoUtil;
import com.telralor.game.data.goods.GoodsBase;
import com.telralor.game.data.goods.GoodsFieldParser;
import com.telralor.game.chongnengbase.JsonFields;
import com.telralor.game.chongnengbase.ext_basic.NamePairsList;
import com.telralor.game.net.ApiRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MatchDetailList extends GoodsListBase {

    private String sortType;
    /**
     * Product ids sent as "pids" by both buildParams and fetchDetail.
     */
    private String pids;
    private GoodsListListener callback;
    private ArrayList<GoodsBase.OrderDetailItem> items = new ArrayList<GoodsBase.OrderDetailItem>();

    /**
     * Empty means no seller_uuid is sent.
     */
    private String sellerUuid = "";

    public static class QtyRange {
        public int startQty;
        public int targetQty;
    }
    private QtyRange range = null;

    boolean loaded = false;

    @Override
    public void setPids(String pids) {
        this.pids = pids;
    }

    public void setSellerUuid(String uuid) {
        this.sellerUuid = uuid;
    }

    public void setRange(QtyRange range) {
        this.range = range;
    }

    public ArrayList<GoodsBase.OrderDetailItem> getItems() {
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
    public boolean parseItems(JSONObject item, String jsonString) {
        try {
            // A null parsed object falls back to parsing the raw string.
            if (item == null) {
                item = new JSONObject(jsonString);
            }

            // An API-level failure returns false without adding anything, even though the request
            // itself succeeded.
            if (!ApiRequest.isSuccess(item)) {
                return false;
            }

            GoodsBase.OrderDetailItem detailItem = (GoodsBase.OrderDetailItem) parseDetail(item, gameId, categoryId);
            if (detailItem != null) {
                items.add(detailItem);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Missing fields default to empty strings, with these exceptions: finish unit and measure
     * quantity fall back to "小时" and "1", match count to 0, and start and target quantity to -1.
     */
    public static GoodsBase parseDetail(JSONObject item, String gameId, String categoryId) {
        GoodsBase.OrderDetailItem detail = new GoodsBase.OrderDetailItem();
        GoodsFieldParser.parse(item, gameId, categoryId, detail);
        detail.content = JsonFields.getString(item, "content", "");
        detail.require = JsonFields.getString(item, "require", "");
        detail.promise = JsonFields.getString(item, "promise", "");
        detail.taocanId = JsonFields.getString(item, "taocan_id", "");
        detail.taocanTitle = JsonFields.getString(item, "taocan_title", "");
        detail.finish = JsonFields.getString(item, "finish", "");
        detail.ddEndTime = JsonFields.getString(item, "dd_end_time");
        detail.nbHero = JsonFields.getString(item, "nb_hero", "");
        detail.setFinishUnitName(JsonFields.getString(item, "finish_unit_name", "小时"));
        detail.setFinishMeasureQty(JsonFields.getString(item, "finish_measure_qty", "1"));
        detail.matchCount = JsonFields.getInt(item, "match_count", 0);

        detail.startQty = JsonFields.getInt(item, "start_qty", -1);
        detail.targetQty = JsonFields.getInt(item, "target_qty", -1);

        parseDdItems(detail, item);
        return detail;
    }

    /**
     * Sub-items are cleared before parsing "dditems", so a second call replaces the list rather
     * than appending to it; without the key, or with null, the list is kept. A "dditems" value that
     * is not an array, or an entry that is not an object, throws ClassCastException, which the
     * JSONException catch does not handle.
     */
    private static void parseDdItems(GoodsBase.OrderDetailItem detail, JSONObject item) {
        try {
            Object ddItems = item.opt("dditems");
            if (!JSONObject.NULL.equals(ddItems)) {
                detail.clearSubItems();
                JSONArray dditems = (JSONArray) ddItems;
                for (int index = 0; index < dditems.length(); index++) {
                    JSONObject dditem = (JSONObject) dditems.get(index);
                    GoodsBase.OrderDetailItem.OrderSubItem subItem = new GoodsBase.OrderDetailItem.OrderSubItem();
                    subItem.pid = JsonFields.getString(dditem, "pid", "");
                    subItem.pidTitle = JsonFields.getString(dditem, "pid_title", "");
                    subItem.price = JsonFields.getString(dditem, "price", "");
                    subItem.finish = JsonFields.getString(dditem, "finish", "");
                    subItem.glSuccessPrice = JsonFields.getString(dditem, "gl_success_price", "");
                    subItem.glFailPrice = JsonFields.getString(dditem, "gl_fail_price", "");
                    // Each flag is true only for the string "1"; any other value or a missing key
                    // gives false.
                    subItem.isMultiQty = JsonFields.getString(dditem, "is_multi_qty", "0").equals("1") ? true : false;
                    subItem.isProbability = JsonFields.getString(dditem, "isprobability", "0").equals("1") ? true : false;
                    subItem.unitName = JsonFields.getString(dditem, "unit_name");
                    subItem.setFinishUnitName(JsonFields.getString(dditem, "finish_unit_name", "小时"));
                    subItem.setFinishMeasureQty(JsonFields.getString(dditem, "finish_measure_qty", "1"));
                    // A missing finish_by_qty counts as 1, so only an explicit 0 turns it off.
                    subItem.finishByQty = JsonFields.getInt(dditem, "finish_by_qty", 1) == 0 ? false : true;
                    subItem.minQty = JsonFields.getString(dditem, "minqty");
                    subItem.maxQty = JsonFields.getString(dditem, "maxqty");
                    subItem.buyQty = JsonFields.getString(dditem, "buy_qty");
                    detail.addSubItem(subItem);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void clearItems() {
        items.clear();
    }

    @Override
    protected String getUrl() {
        return String.format("%s/PlacingOrder/get_match_detail", ApiRequest.baseUrl);
    }

    @Override
    protected NamePairsList buildParams() {
        NamePairsList params = new NamePairsList();
        // extraParams go first, then pids, then the optional sort and seller fields.
        params.addAll(extraParams);
        params.add("pids", this.pids);

        if (sortType != null && sortType.length() > 0) {
            params.add("sorttype", sortType);
        }

        if (sellerUuid.length() > 0) {
            params.add("seller_uuid", sellerUuid);
        }

        return params;
    }

    @Override
    protected int getMethod() {
        // Sent by POST, unlike BuyGoodsList and GroupedGoodsList, which use GET.
        return MODE_POST;
    }

    @Override
    protected boolean shouldCache() {
        return false;
    }

    public interface MatchDetailCallback {
        boolean isActive();
        void onDetailResult(Object sender, boolean result, String order);
    }

    /**
     * Runs apart from load: it does not touch the item list or the listener, and reports through
     * its own callback, whose isActive also serves the request. On success the callback gets true
     * with an empty order string, since applyDetail returns true; on failure it gets false.
     */
    public void fetchDetail(final GoodsBase.OrderDetailItem item, final MatchDetailCallback callback) {
        String url = String.format("%s/custom/get_match_detail", ApiRequest.baseUrl);
        ApiRequest api = new ApiRequest(url, 0);
        NamePairsList params = new NamePairsList();
        // dbno identifies the item; pids and extraParams go along as they do for the list request.
        params.add("dbno", item.dbno);
        params.add("pids", pids);
        params.addAll(extraParams);
        api.post(params, new ApiRequest.ApiCallback() {
            @Override
            public void onResult(Object sender, String result, JSONObject object, boolean success) {
                if (!success) {
                    callback.onDetailResult(MatchDetailList.this, false, "");
                    return;
                }

                boolean parsed = applyDetail(item, result, object);
                callback.onDetailResult(MatchDetailList.this, parsed, "");
            }

            @Override
            public boolean isActive() {
                return callback.isActive();
            }
        });
    }

    private boolean applyDetail(GoodsBase.OrderDetailItem item, String jsonString, JSONObject object) {
        // Each text field keeps its current value when the response lacks the key.
        item.title = JsonFields.getString(object, "title", item.title);
        item.orderSuccess = JsonFields.getString(object, "order_success", item.orderSuccess);
        item.orderCancel = JsonFields.getString(object, "order_cancel", item.orderCancel);

        // Seller contact fields are run through CryptoUtil.decode before being stored.
        item.sellerQq = CryptoUtil.decode(JsonFields.getString(object, "seller_qq", item.sellerQq));
        item.sellerWeixin = CryptoUtil.decode(JsonFields.getString(object, "seller_weixin", item.sellerWeixin));

        // Server and region are taken from extraParams only when still empty, so values already on
        // the item are kept. extraParams must be set.
        if (item.sellerServer.length() == 0) {
            item.sellerServer = extraParams.get("seller_server");
        }

        if (item.sellerRegion.length() == 0) {
            item.sellerRegion = extraParams.get("seller_region");
        }

        // Sub-items from this response replace the item's current ones.
        parseDdItems(item, object);
        return true;
    }
}
