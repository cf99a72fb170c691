/*
 * Caches per-game trading limits downloaded from the server and answers lookups by game, category
 * and the current user's VIP flag. The single shared instance starts dirty. load() fetches the
 * "items" array and parses it into LimitItem lists keyed by game, clearing the dirty flag only
 * when both the request and the parsing succeed. clear() empties the cache and marks it dirty, so
 * the next load() fetches again.
 */
package com.telralor.game.limit;

import com.telralor.game.GameApp;
import com.telralor.game.chongnengbase.JsonFields;
import com.telralor.game.net.ApiRequest;

import java.util.HashMap;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 按游戏缓存服务器下发的交易限制.
 */
public class GameLimitChecker {
    private HashMap<String, Vector<LimitItem>> items = new HashMap<String, Vector<LimitItem>>();
    
    public interface LimitCallback {
        boolean shouldLoad();
        public void onLoaded();
    }

    /**
     * Limits stay as strings, and a bound missing from the reply is stored as "-1".
     */
    static public class LimitItem {
        public String game;
        public String category;
        public String pid;
        public boolean vip;
        public String minPrice;
        public String maxPrice;
        public String minQty;
        public String maxQty;
        public String minEquivPrice;
        public String maxEquivPrice;
    }
    
    private static GameLimitChecker instance = null;
    private GameLimitChecker() {
    }
    
    public static GameLimitChecker getInstance() {
        // Created lazily on the first call, without synchronization.
        if (instance == null) {
            instance = new GameLimitChecker();
        }
        return instance;
    }
    
    public void clear() {
        this.dirty = true;
        this.items.clear();
    }
    
    public LimitItem findItem(String game, String category) {
        Vector<LimitItem> itemList = this.items.get(game);
        if (itemList == null) {
            return null;
        }
        
        // 按当前用户的VIP状态匹配
        boolean vip = GameApp.getUserManager(null).getUserInfo().isVip();
        
        // Returns the first item whose category matches and whose vip flag equals the user's; e.g.
        // with a non-VIP and a VIP entry for category "a", a VIP user gets the second.
        int count = itemList.size();
        for (int i = 0; i < count; ++i) {
            LimitItem item = itemList.get(i);
            if (item.category.equals(category) && item.vip == vip) {
                return item;
            }
        }
        
        return null;
    }
    
    /**
     * Appends without checking for duplicates, and the game string, even "", is the map key.
     */
    private void addItem(LimitItem item) {
        Vector<LimitItem> itemList = this.items.get(item.game);
        if (itemList == null) {
            itemList = new Vector<LimitItem>();
            this.items.put(item.game, itemList);
        }
        itemList.add(item);
    }
    
    boolean dirty = true;
    public boolean isDirty() {
        return this.dirty;
    }
    
    public void load(final LimitCallback callback) {
        // When the cache is current no request is made and the callback is notified at once.
        if (!isDirty()) {
            this.notifyCallback(callback);
            return;
        }
        
        String url = String.format("%s/user/game_limit", ApiRequest.baseUrl);
        ApiRequest req = new ApiRequest(url, 1);
        req.setCallback(new ApiRequest.ApiCallback() {
            @Override
            public boolean isActive() {
                return callback.shouldLoad();
            }

            @Override
            public void onResult(Object tag, String url, JSONObject json, boolean isSuccess) {
                // Parses only when the request succeeded; a failed request or parse keeps the
                // cache dirty, yet the callback is notified either way.
                if (isSuccess ? parseItems(url, json) : isSuccess) {
                    dirty = false;
                }
                notifyCallback(callback);
            }
        });
        req.send();
    }
    
    private boolean parseItems(String url, JSONObject json) {
        try {
            // A missing "items" key returns false and leaves the cache unchanged.
            Object items = json.opt("items");
            if (items == null) {
                return false;
            }
            
            JSONArray jsonItems = (JSONArray)items;
            int count = jsonItems.length();
            // Items parsed before a JSONException stay in the cache even though false is returned.
            for (int i = 0; i < count; ++i) {
                JSONObject jsonItem = (JSONObject)jsonItems.get(i);
                LimitItem item = new LimitItem();
                item.game = JsonFields.getString(jsonItem, "game", "");
                item.category = JsonFields.getString(jsonItem, "category", "");
                item.pid = JsonFields.getString(jsonItem, "pid", "");
                // Only the string "1" marks an item as VIP.
                item.vip = JsonFields.getString(jsonItem, "vip", "0").equals("1");
                item.minPrice = JsonFields.getString(jsonItem, "min_price", "-1");
                item.maxPrice = JsonFields.getString(jsonItem, "max_price", "-1");
                item.minQty = JsonFields.getString(jsonItem, "min_qty", "-1");
                item.maxQty = JsonFields.getString(jsonItem, "max_qty", "-1");
                item.minEquivPrice = JsonFields.getString(jsonItem, "min_equiv_price", "-1");
                item.maxEquivPrice = JsonFields.getString(jsonItem, "max_equiv_price", "-1");
                
                addItem(item);
            }
            
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }
    
    private void notifyCallback(LimitCallback callback) {
        // onLoaded() runs only while shouldLoad() is true, the same check that isActive() uses for
        // the request.
        if (callback.shouldLoad()) {
            callback.onLoaded();
        }
    }

}
