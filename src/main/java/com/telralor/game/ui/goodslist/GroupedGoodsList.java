/*
 * Loads a game's grouped goods catalogue, where each group holds a titled list of items, and turns
 * a requested range into a comma-separated list of item ids. onResponse replaces all groups with
 * what parseItems reads from one or more top-level arrays; the seller_zhenying extra parameter
 * decides which arrays are read. getSelectedIds reads start and target values from extraParams. It
 * walks the items of the first group to find the run that spans those values, and caches the
 * joined ids until asked to reset.
 */
package com.telralor.game.ui.goodslist;

import com.telralor.game.GameApp;
import com.telralor.game.chongnengbase.JsonFields;
import com.telralor.game.chongnengbase.ext_basic.NamePairsList;
import com.telralor.game.util.DisplayUtils;
import com.telralor.game.util.ExternalInfo;
import com.telralor.game.utils.IntParser;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupedGoodsList extends GoodsListBase {

    /**
     * Groups in response order. The id lookups search only the first group.
     */
    private ArrayList<GoodsGroup> groups = new ArrayList<GoodsGroup>();

    @Override
    public int getCount() {
        return groups.size();
    }

    @Override
    public Object getItem(int position) {
        return getGroup(position);
    }

    /**
     * Returns null for an out-of-range index, so callers can probe group 0 on an empty list.
     */
    public GoodsGroup getGroup(int index) {
        if (index >= 0 && index < groups.size()) {
            return groups.get(index);
        }

        return null;
    }

    @Override
    public void clearItems() {
        groups.clear();
    }

    @Override
    public boolean parseItems(JSONObject jsonResult, String jsonString) {
        try {
            // The raw string is parsed only when no parsed object was supplied.
            if (jsonResult == null) {
                jsonResult = new JSONObject(jsonString);
            }

            // The two arrays run in parallel: "items" is always read, and the other two only when
            // switched on below.
            final String[] arrKeys = { "items", "lm_items", "bl_items" };
            final boolean[] arrParse = { true, false, false };

            String zhenying;
            // Without extra parameters no camp value applies, so only "items" is read.
            if (extraParams == null) {
                zhenying = "";
            } else {
                zhenying = extraParams.get("seller_zhenying");
            }

            // !注意， 当 zhenying 是联盟的时候要过滤部落, zhenying 是部落的时候要过滤联盟
            if (zhenying != null && zhenying.length() > 0 && gameId.equals("wow")) {
                if (zhenying.equals("联盟")) {// !注意， 当 zhenying 是联盟的时候要过滤部落
                    arrParse[1] = true;
                } else if (zhenying.equals("部落")) {// !注意， zhenying 是部落的时候要过滤联盟
                    arrParse[2] = true;
                }
            }

            // Arrays are read in key order, so groups from "items" come first; a missing key is
            // skipped.
            for (int i = 0; i < arrKeys.length; ++i) {
                if (arrParse[i]) {
                    Object obj = jsonResult.opt(arrKeys[i]);
                    if (obj != null) {
                        JSONArray jsonGroups = (JSONArray) obj;
                        parseGroup(arrKeys[i], jsonGroups);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // A JSON error part way through reports failure, though some groups may already have
            // been added.
            return false;
        }

        return true;
    }

    // 解析分组数据
    private void parseGroup(String groupKey, JSONArray jsonGroups) throws JSONException {
        // Each element becomes one group tagged with the key it came from. A missing "ditems"
        // array throws JSONException and ends the parse.
        for (int index = 0; index < jsonGroups.length(); ++index) {
            GoodsGroup group = new GoodsGroup();

            JSONObject item = (JSONObject) jsonGroups.get(index);
            group.groupKey = groupKey;
            group.title = JsonFields.getString(item, "title", "");
            group.description = JsonFields.getString(item, "description", "");

            JSONArray jsonItems = item.getJSONArray("ditems");
            for (int idx = 0; idx < jsonItems.length(); ++idx) {
                JSONObject json = (JSONObject) jsonItems.get(idx);

                String itemName = JsonFields.getString(json, "name", "");
                String id = JsonFields.getString(json, "id", "");

                // When filterIds is set, only items whose id is a key in it are kept. The group is
                // still added even if every item is filtered out.
                if (this.filterIds != null) {
                    if (this.filterIds.get(id) == null) {
                        continue;
                    }
                }

                GoodsItem subItem = new GoodsItem();
                subItem.group = JsonFields.getString(json, "group", "");
                subItem.name = itemName;
                subItem.id = id;
                subItem.content = JsonFields.getString(json, "content", "");
                subItem.icon = JsonFields.getString(json, "icon", "");

                // Each item gets an ExternalInfo parsed from its whole JSON object; the id lookups
                // read start and target fields from it.
                subItem.extra = new ExternalInfo();
                subItem.extra.parse(json);

                group.addItem(subItem);
            }

            groups.add(group);
        }
    }

    @Override
    protected String getUrl() {
        // The URL comes from the game's info for the current category.
        return GameApp.getGameManager(null).getGameInfo(gameId).getUrl(this.categoryId);
    }

    @Override
    protected NamePairsList buildParams() {
        // Returning null means the base load sends no extraParams, only promotion and paging
        // fields.
        return null;
    }

    /**
     * Ignores the paging offset and parses what a successful request brought back, replacing the
     * current groups; a failed request leaves none.
     */
    @Override
    protected void onResponse(boolean apiSuccess, String jsonString, JSONObject jsonResult) {
        clearItems();
        boolean success = apiSuccess;
        if (success) {
            success = parseItems(jsonResult, jsonString);
        }

        if (!success) {
            DisplayUtils.log("[dxy]GoodsInfo return false, url = %s, ret = %s", getUrl(),
                    IntParser.abbreviate(jsonString, 15));
        }

        notifyListener(success);
    }

    @Override
    protected int getMethod() {
        return MODE_GET;
    }

    @Override
    protected boolean shouldCache() {
        return false;
    }

    /**
     * Inner class, so each group belongs to a GroupedGoodsList instance; items are added to it
     * only during parsing.
     */
    public class GoodsGroup {
        private String groupKey;
        private String title;
        public String description = "";
        private ArrayList<GoodsItem> items = new ArrayList<GoodsItem>();

        public String getTitle() {
            return title;
        }

        public int getCount() {
            return items.size();
        }

        /**
         * Unlike getGroup, this throws on an out-of-range index.
         */
        public GoodsItem getItem(int index) {
            return items.get(index);
        }

        private void addItem(GoodsItem item) {
            items.add(item);
        }
    }

    public class GoodsItem {
        public String group = "";
        public String name = "";
        public String id = "";
        public String content = "";
        public String icon = "";
        public ExternalInfo extra;
    }

    // 级别: start_qty target_qty
    // 段位: start_duanwei target_duanwei
    HashMap<String, Integer> indexByName;

    HashMap<String, Integer> filterIds;
    /**
     * Comma-joined ids from the last getSelectedIds call; an empty string means nothing is cached.
     */
    private String cachedResult = "";

    /**
     * Scans the first group for the first item whose start field equals startItem. It then looks
     * for the first later item whose end field equals endItem, and returns the ids of that run,
     * both ends included. For example, items with (start, end) of (a, b), (b, c) and (c, d),
     * searched from a to d, give start 0, end 2 and all three ids.
     */
    private ArrayList<String> findIdsByName(String startName, String startItem, String endName, String endItem) {
        ArrayList<String> res = new ArrayList<String>();

        GoodsGroup firstGroup = getGroup(0);
        if (firstGroup == null) {
            return res;
        }
        int count = firstGroup.getCount();
        int start = -1;
        int end = -1;
        String startValue = "";
        String endValue = "";
        for (int index = 0; index < count; ++index) {
            GoodsItem groupItem = firstGroup.getItem(index);
            startValue = groupItem.extra.getString(startName, "");
            endValue = groupItem.extra.getString(endName, "");

            if (start == -1) {
                if (startValue.equals(startItem)) {
                    if (endValue.equals(endItem)) {
                        start = index;
                        end = index;
                        break;
                    } else {
                        start = index;
                    }
                }
            } else if (end == -1) {
                if (endValue.equals(endItem)) {
                    end = index;
                    break;
                }
            }
        }

        // end stays -1 when no end was found, which fails end >= start. A half-found range, like
        // no start at all, therefore returns an empty list.
        if (end >= start && start != -1) {
            for (int index = start; index <= end; ++index) {
                GoodsItem groupItem = firstGroup.getItem(index);
                res.add(groupItem.id);
            }
        }

        return res;
    }

    /**
     * Uses the same walk as findIdsByName, but with numeric ranges: the start item needs min <=
     * startQty < max, and the end item needs min < endQty <= max. For example, items (0,10),
     * (10,20) and (20,30) with startQty 5 and endQty 25 work as follows: item 0 covers 5 but 10 <
     * 25, item 1 does not reach 25, and item 2 has 20 < 25 <= 30. So ids 0 to 2 are returned.
     */
    private ArrayList<String> findIdsByQty(String startQtyName, int startQty, String endQtyName, int endQty) {
        ArrayList<String> res = new ArrayList<String>();

        if (this.getCount() == 0) {
            return res;
        }

        GoodsGroup firstGroup = getGroup(0);
        int count = firstGroup.getCount();
        int start = -1;
        int end = -1;
        int min = 0;
        int max = 0;
        for (int index = 0; index < count; ++index) {
            GoodsItem groupItem = firstGroup.getItem(index);

            min = IntParser.toInt(groupItem.extra.getString(startQtyName, ""));
            max = IntParser.toInt(groupItem.extra.getString(endQtyName, ""));

            if (start == -1) {
                if (min <= startQty && max > startQty) {
                    // When the start item also reaches endQty, the run is that item alone.
                    if (max >= endQty) {
                        start = index;
                        end = index;
                        break;
                    } else {
                        start = index;
                    }
                }
            } else if (end == -1) {
                if (min < endQty && max >= endQty) {
                    end = index;
                    break;
                }
            }
        }

        if (end >= start && start != -1) {
            for (int index = start; index <= end; ++index) {
                GoodsItem groupItem = firstGroup.getItem(index);
                res.add(groupItem.id);
            }
        }

        return res;
    }

    /**
     * reset forces a new search; otherwise a non-empty cached result is returned as it is. An
     * empty result is not cached, so later calls search again. extraParams must be set before
     * calling.
     */
    public String getSelectedIds(boolean reset) {
        if (reset) {
            cachedResult = "";
        } else {
            if (cachedResult.length() > 0) {
                return cachedResult;
            }
        }

        String startName = "start_duanwei";
        String endName = "target_duanwei";

        String startDW = this.extraParams.get(startName);
        String endDW = this.extraParams.get(endName);

        String startQtyName = "start_qty";
        String endQtyName = "target_qty";

        String start = this.extraParams.get(startQtyName);
        String end = this.extraParams.get(endQtyName);

        ArrayList<String> res;
        // Named ranks are used only when both start_duanwei and target_duanwei are present;
        // otherwise the quantities are parsed through IntParser.
        if (startDW != null && endDW != null) {
            res = findIdsByName(startName, startDW, endName, endDW);
        } else {
            res = findIdsByQty(startQtyName, IntParser.toInt(start), endQtyName, IntParser.toInt(end));
        }

        if (res.size() > 0) {
            // Ids are joined with commas in group order, e.g. "11,12,13".
            for (String id : res) {
                if (cachedResult.length() == 0) {
                    cachedResult = id;
                } else {
                    cachedResult += "," + id;
                }
            }
        }

        return cachedResult == null ? "" : cachedResult;
    }
}
