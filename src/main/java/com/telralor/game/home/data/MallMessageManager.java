/*
 * Fetches mall messages and app update info with two server requests and keeps the results in one
 * shared instance. requestAll resets a pending count to 2 and starts both requests. Each response,
 * successful or failed, decrements the count once, and the DoneCallback runs when it reaches 0.
 * Messages are grouped by their scope_code, so getMessageGroup looks them up by category. One
 * preference entry also records a single notice time as "type:time".
 */
package com.telralor.game.home.data;

import com.telralor.game.AppPrefs;
import com.telralor.game.chongnengbase.JsonFields;
import com.telralor.game.net.ApiRequest;
import com.telralor.game.util.ExternalInfo;
import com.telralor.game.utils.IntParser;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MallMessageManager {

    public static final String CATEGORY_ALL = "";
    public static final String CATEGORY_HOME = "home";
    public static final String CATEGORY_ORDER_BUYER = "order_buyer";
    public static final String CATEGORY_ORDER_SELLER = "order_seller";
    public static final String CATEGORY_WITHDRAW = "widthdraw";
    public static final String CATEGORY_HOME_BANNER = "home_banner";

    public static final String CATEGORY_SELL_DD = "sell_dd";
    public static final String CATEGORY_SELL_WP = "sell_wp";


    public interface DoneCallback {
        void onDone();
    }

    /**
     * Messages are kept in arrival order; groups are made only when a message is added, so a group
     * here holds at least one.
     */
    public class MallMessageGroup {
        private ArrayList<ExternalInfo> messages;

        private void addMessage(String msg_id, JSONObject msgBody) {
            ExternalInfo msgItem = new ExternalInfo();
            msgItem.parse(msgBody);
            if (messages == null) {
                messages = new ArrayList<ExternalInfo>();
            }
            messages.add(msgItem);
        }

        public int getMessageCount() {
            return messages == null ? 0 : messages.size();
        }

        public ExternalInfo getMessage(int index) {
            if (index >= 0 && index < getMessageCount()) {
                return messages.get(index);
            } else {
                return null;
            }
        }

        /**
         * One title per message, with "" for a message that lacks one.
         */
        public ArrayList<String> getMessageTitles() {
            ArrayList<String> array = new ArrayList<String>();
            int count = getMessageCount();
            for (int i = 0; i < count; ++i) {
                ExternalInfo info = messages.get(i);
                array.add(info.getString("title", ""));
            }
            return array;
        }
    }

    /**
     * Filled only from a successful update-info response.
     */
    public class UpdateInfo {
        public String description = "";
        public String newVersion = "";
        public boolean hasUpdate = false;
        public String url = "";
    }

    /**
     * Created lazily by getInstance and shared by all callers.
     */
    private static MallMessageManager instance = null;
    /**
     * Counts down once per finished request. The callback fires when both finish; requestAll
     * starts the count again.
     */
    private int pendingRequests = 2; // 2: UpdateInfo & MallMsg
    UpdateInfo updateInfo = null;

    /**
     * Null until the first successful response with items; each such response replaces the whole
     * map.
     */
    HashMap<String, MallMessageGroup> messageGroups;

    private MallMessageManager() {
    }

    public static MallMessageManager getInstance() {
        if (instance == null) {
            instance = new MallMessageManager();
        }
        return instance;
    }

    public MallMessageGroup getMessageGroup(String category) {
        return messageGroups == null ? null : messageGroups.get(category);
    }

    /**
     * The same callback goes to both requests; only the response that brings the count to 0 calls
     * it.
     */
    public void requestAll(final DoneCallback callback) {
        pendingRequests = 2;
        requestMallMessages(callback);
        requestUpdateInfo(callback);
    }

    private void requestMallMessages(final DoneCallback callback) {
        String url = ApiRequest.baseUrl + "/mall/mall_message2";
        ApiRequest api = new ApiRequest(url, 0);
        api.send(new ApiRequest.ApiCallback() {

            @Override
            public boolean isActive() {
                return true;
            }

            @Override
            public void onResult(Object sender, String message, JSONObject object, boolean succ) {
                if (succ) {
                    try {
                        Object obj = object.opt("items");
                        // A response without items keeps the previous groups and still counts as
                        // finished.
                        if (obj == null) {
                            onRequestDone(callback);
                            return;
                        }
                        messageGroups = new HashMap<String, MallMessageGroup>();
                        JSONArray array = (JSONArray) obj;
                        int len = array.length();
                        JSONObject msgItem;
                        String msgId;
                        for (int i = 0; i < len; ++i) {
                            msgItem = (JSONObject) array.get(i);
                            msgId = JsonFields.getString(msgItem, "msg_id");
                            // Messages with no msg_id, or with no scope_code below, are dropped.
                            if (msgId.equals("")) {
                                continue;
                            }
                            String scopeCode = JsonFields.getString(msgItem, "scope_code");
                            if (scopeCode.length() > 0) {
                                MallMessageGroup group = messageGroups.get(scopeCode);
                                if (group == null) {
                                    group = new MallMessageGroup();
                                    messageGroups.put(scopeCode, group);
                                }
                                group.addMessage(msgId, msgItem);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                onRequestDone(callback);
            }
        });
    }

    private void requestUpdateInfo(final DoneCallback callback) {
        String url = ApiRequest.baseUrl + "/mall/get_update_info";
        ApiRequest api = new ApiRequest(url, 0);
        api.send(new ApiRequest.ApiCallback() {

            @Override
            public boolean isActive() {
                return true;
            }

            @Override
            public void onResult(Object sender, String message, JSONObject object, boolean succ) {
                if (succ) {
                    updateInfo = new UpdateInfo();
                    updateInfo.newVersion = JsonFields.getString(object, "new_ver");
                    updateInfo.url = JsonFields.getString(object, "url");
                    updateInfo.description = JsonFields.getString(object, "introduce");
                    // hasUpdate is set true for any successful response, with no version
                    // comparison here; a failed request keeps the previous updateInfo.
                    updateInfo.hasUpdate = true;
                }
                onRequestDone(callback);
            }
        });
    }

    private void onRequestDone(DoneCallback callback) {
        --pendingRequests;
        // A null callback still uses up its count.
        if (pendingRequests == 0 && callback != null) {
            callback.onDone();
        }
    }

    /**
     * An empty type or -1 stores nothing and returns -1; other negatives are saved as 0. Only one
     * type is kept, so saving "home" after "sell_dd" replaces it.
     */
    private int saveNoticeTime(String type, int time) {
        if (type.length() == 0 || time == -1) {
            return -1;
        }
        time = Math.max(time, 0);
        String tag = "PlatformNotice";
        String value = type + ":" + time;
        AppPrefs.put(tag, value);
        return time;
    }

    /**
     * Example: with "home:120" stored, reading "home" gives the parsed 120 and reading "sell_dd"
     * gives -1; nothing stored also gives -1.
     */
    public int readNoticeTime(String type) {
        String tag = "PlatformNotice";
        String noticeTime = AppPrefs.get(tag);
        if (noticeTime != null) {
            int colon = noticeTime.indexOf(':');
            if (colon != -1 && noticeTime.substring(0, colon).equals(type)) {
                return IntParser.toInt(noticeTime.substring(colon + 1));
            }
        }
        return -1;
    }

    public UpdateInfo getUpdateInfo() {
        return updateInfo;
    }
}
