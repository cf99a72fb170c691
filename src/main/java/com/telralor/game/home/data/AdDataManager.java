/*
 * Holds the two ad groups the home screen shows, a header group and a home group, and fills them
 * from a remote ad_client.json. HomeDataManager.parseHomeJson creates the groups and sets each
 * group's title to its ad_id. loadAds then fetches the ad file and, for each group that exists,
 * reads the JSON object stored under that title. A group that was never created is skipped, so
 * loadAds only fills groups made by an earlier home parse.
 */
package com.telralor.game.home.data;

import com.telralor.game.chongnengbase.JsonFields;
import com.telralor.game.master.RequestCallback;
import com.telralor.game.net.ApiRequest;
import com.telralor.game.util.ExternalInfo;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdDataManager {
    /**
     * One ad slot: its display fields come from the home JSON section, and ads holds the entries
     * parsed from the ad file.
     */
    public static class AdGroup {
        public String title = "";
        public String name = "";
        public String adId = "";
        public String adCommand = "";
        public String adParam = "";
        public String imageUrl = "";

        public Vector<ExternalInfo> ads = new Vector<ExternalInfo>();

        public int getAdCount() {
            return ads.size();
        }

        /**
         * Builds RES_BASE_URL/image/home_ad/<folder>/<image> from the entry's folder and
         * image_1080 fields; an index outside 0..count-1 gives an empty string.
         */
        public String getAdImageUrl(int index) {
            String url = "";
            if (index >= 0 && index < getAdCount()) {
                ExternalInfo adItem = ads.get(index);
                String folder = adItem.getString("folder", "");
                String image = adItem.getString("image_720", "");
                image = adItem.getString("image_1080", "");
                url = String.format("%s/image/home_ad/%s/%s", ApiRequest.RES_BASE_URL, folder, image);
            }
            return url;
        }

        public String getAdField(int index, String field) {
            if (index >= 0 && index < getAdCount()) {
                ExternalInfo adItem = ads.get(index);
                return adItem.getString(field, "");
            } else {
                return "";
            }
        }
    }

    private AdGroup homeAdGroup;
    private AdGroup headerAdGroup;

    /**
     * Set on every completed request, successful or not, so it means an answer arrived rather than
     * that ads parsed.
     */
    boolean adsLoaded = false;

    public boolean isLoaded() {
        return adsLoaded;
    }

    public AdGroup getHomeAdGroup(boolean create) {
        if (homeAdGroup == null && create) {
            homeAdGroup = new AdGroup();
        }
        return homeAdGroup;
    }

    public AdGroup getHeaderAdGroup(boolean create) {
        if (headerAdGroup == null && create) {
            headerAdGroup = new AdGroup();
        }
        return headerAdGroup;
    }

    /**
     * callback must not be null, because notifyAdsLoaded calls isActive on it without a check.
     */
    public void loadAds(final RequestCallback callback) {
        String url = String.format("%s/home/%s/client_games/ad_client.json", ApiRequest.RES_BASE_URL, HomeDataManager.VERSION_TAG);
        ApiRequest api = new ApiRequest(url, 0);
        api.send(new ApiRequest.ApiCallback() {
            @Override
            public boolean isActive() {
                return true;
            }

            @Override
            public void onResult(Object sender, String message, JSONObject jsonObject, boolean succ) {

                adsLoaded = true;
                if (succ) {
                    // A failed request skips parsing and reports false; otherwise the parse result
                    // decides.
                    succ = parseAds(message, jsonObject);
                }
                notifyAdsLoaded(succ, callback);
            }
        });
    }

    private void notifyAdsLoaded(boolean succ, RequestCallback callback) {
        if (callback.isActive()) {
            callback.onResult(null, "", succ);
        }
    }

    /**
     * A group whose title key is absent stays unchanged; true is returned once both groups are
     * handled.
     */
    private boolean parseAds(String message, JSONObject object) {
        if (headerAdGroup != null) {
            Object obj = object.opt(headerAdGroup.title);
            if (obj != null) {
                JSONObject data = (JSONObject) obj;
                parseAdGroup(headerAdGroup, data);
            }
        }

        if (homeAdGroup != null) {
            Object obj = object.opt(homeAdGroup.title);
            if (obj != null) {
                JSONObject data = (JSONObject) obj;
                parseAdGroup(homeAdGroup, data);
            }
        }
        return true;
    }

    private void parseAdGroup(AdGroup adGroup, JSONObject dataObj) {
        String name = JsonFields.getString(dataObj, "title", "");
        // An empty title keeps the name taken from the home JSON.
        if (name.length() > 0) {
            adGroup.name = name;
        }

        Object obj = dataObj.opt("ads_android");
        if (obj != null) {
            JSONArray array = (JSONArray) obj;
            try {
                // Entries are appended to the existing list, so each load adds to it; a
                // JSONException ends the loop and keeps the entries already added.
                int len = array.length();
                for (int i = 0; i < len; ++i) {
                    JSONObject object = (JSONObject) array.get(i);
                    ExternalInfo adItem = new ExternalInfo();
                    adItem.parse(object);
                    adGroup.ads.add(adItem);
                }
            } catch (JSONException ignored) {

            }

        }
    }
}
