/*
 * Holds the shared request and paging logic for goods lists: subclasses supply the URL,
 * parameters, HTTP method, cache flag and parsing. load assembles the parameters, adds promotion
 * and paging fields, and sends through ApiRequest. The callback routes the result into onResponse,
 * which keeps or clears the current items, parses, and notifies the listener. loadingMore, offset
 * and lastQueryTime are shared between load and onResponse, so a response is handled according to
 * the most recent load call.
 */
package com.telralor.game.ui.goodslist;

import com.telralor.game.GameApp;
import com.telralor.game.chongnengbase.JsonFields;
import com.telralor.game.chongnengbase.ext_basic.NamePairsList;
import com.telralor.game.util.DisplayUtils;
import com.telralor.game.master.game.category.GameCategory;
import com.telralor.game.master.search.condition.ListDataHelper;
import com.telralor.game.utils.IntParser;
import com.telralor.game.net.ApiRequest;
import com.telralor.game.promotion.PromotionStore;

import java.util.Date;

import org.json.JSONObject;

public abstract class GoodsListBase {

    public final static int DEFAULT_PAGE_SIZE = 50;
    public final static int MODE_GET = 0;// GET方式请求
    public final static int MODE_POST = 1;// POST 方式请求

    protected String gameId;
    protected String categoryId;
    /**
     * Parameters set from outside; each subclass decides whether to send them.
     */
    protected NamePairsList extraParams;
    protected ListDataHelper dataHelper;

    private GoodsListListener listener;

    /**
     * Paging stays off until setPageSize gets a positive size.
     */
    private boolean paged = false; // 分页
    private int pageSize = DEFAULT_PAGE_SIZE;
    /**
     * Start index for the next load-more request, advanced by next_index from each successful
     * response.
     */
    private int offset = 0;

    /**
     * Seconds since the epoch, taken at the start of a paging sequence and sent as querytime so
     * later pages reuse it. Zero means unset.
     */
    public long lastQueryTime = 0;
    /**
     * True while the latest load is a load-more; onResponse reads it to decide whether to keep the
     * current items.
     */
    public boolean loadingMore = false;

    public void setGameAndCategory(String gameId, String categoryId) {
        this.gameId = gameId;
        this.categoryId = categoryId;
    }

    /** The list's game and category; null keeps them unset. */
    public void setCategory(GameCategory category) {
        if (category != null) {
            setGameAndCategory(category.gameId, category.categoryId);
        }
    }

    /** The search conditions of the list's game. */
    public void setDataHelper(ListDataHelper helper) {
        dataHelper = helper;
    }

    public void setExtraParams(NamePairsList params) {
        extraParams = params;
    }

    public void setListener(GoodsListListener listener) {
        this.listener = listener;
    }

    /**
     * Left empty here for subclasses that use pids or a sort label.
     */
    public void setPids(String pids) {
    }

    public void setSortType(String sortType) {

    }

    public abstract int getCount();

    public abstract Object getItem(int position);

    public abstract boolean parseItems(JSONObject item, String jsonString);

    /**
     * For example, setPageSize(20) turns paging on with limit 20, and setPageSize(0) turns it off
     * and restores 50.
     */
    public void setPageSize(int size) {
        if (size > 0) {
            paged = true;
            pageSize = size;
        } else {
            paged = false;
            pageSize = DEFAULT_PAGE_SIZE;
        }
    }

    public void reset() {
        // Zeroing the timestamp makes the next load take a fresh one, even when it is a load-more.
        lastQueryTime = 0;
        clearItems();
    }

    protected void onResponse(boolean apiSuccess, String jsonString, JSONObject jsonResult) {
        final boolean isAppend = loadingMore;

        // A reload replaces the items; a load-more appends to them.
        if (isAppend == false) {
            clearItems();
        }

        boolean success = apiSuccess;

        if (success) {
            // For example, an offset of 0 and a next_index of 50 give an offset of 50, so the next
            // load-more asks for start=50.
            offset += JsonFields.getInt(jsonResult, "next_index", 0);
            success = parseItems(jsonResult, jsonString);
        }

        if (!success) {
            // Logs the URL and the response shortened through IntParser.abbreviate.
            DisplayUtils.log("[dxy]GoodsInfo return false, url = %s, ret = %s", getUrl(),
                    IntParser.abbreviate(jsonString, 15));
        }

        notifyListener(success);
    }

    public void notifyListener(boolean bOk) {
        // The result is dropped when no listener is set or the listener reports itself inactive.
        if (listener != null && listener.isActive()) {
            listener.onLoaded(this, bOk);
        }
    }

    public void load(boolean isReload) {
        // A reload always takes a new timestamp. A load-more keeps the current one unless none has
        // been set yet.
        if (lastQueryTime == 0 || isReload) {
            lastQueryTime = (new Date()).getTime() / 1000;
        }

        loadingMore = !isReload;

        boolean useCache = shouldCache();
        String url = getUrl();
        NamePairsList params = buildParams();
        // A subclass may return null; it becomes an empty list so promotion and paging fields can
        // still be added.
        if (params == null) {
            params = new NamePairsList();
        }

        PromotionStore.PromotionInfo info = GameApp.getPromotionStore().load(gameId, categoryId);
        if (info != null) {
            // Each promotion field is sent only when non-empty, and tg_trade_code is sent only
            // together with a non-empty tg_trade_key.
            if (info.promoterId.length() > 0) {
                params.add("tg_id", info.promoterId);
            }

            if (info.sellerUuid.length() > 0) {
                params.add("seller_uuid", info.sellerUuid);
            }

            if (info.tradeKey.length() > 0) {
                params.add("tg_trade_key", info.tradeKey);
                params.add("tg_trade_code", info.tradeCode);
            }
        }

        if (paged) {
            params.add("querytime", "" + lastQueryTime);

            // A reload starts at 0 and resets the stored offset. A load-more uses the stored
            // offset, or the current item count when that offset is still 0. For example, 50
            // loaded items with no next_index give start=50.
            int offset = 0;
            if (loadingMore == false) {
                offset = 0;
                this.offset = 0;
            } else {
                offset = this.offset;
                if (offset == 0) {
                    offset = this.getCount();
                }
            }
            params.add("start", String.format("%d", offset));
            params.add("limit", "" + pageSize);
        }

        ApiRequest.ApiCallback callback = new ApiRequest.ApiCallback() {

            @Override
            public void onResult(Object sender, String result, JSONObject object, boolean success) {
                GoodsListBase.this.onResponse(success, result, object);
            }

            @Override
            public boolean isActive() {
                // With no listener the request reports itself active; otherwise the listener
                // decides.
                if (listener == null) {
                    return true;
                }
                return listener.isActive();
            }

        };

        // The cache flag is 1 or 0, taken from shouldCache.
        ApiRequest api = new ApiRequest(url, useCache ? 1 : 0);
        if (getMethod() == MODE_GET) {
            api.get(params, callback);
        } else {
            api.post(params, callback);
        }
    }

    protected abstract void clearItems();

    protected abstract String getUrl();

    protected abstract NamePairsList buildParams();

    protected abstract int getMethod();

    protected abstract boolean shouldCache();
}
