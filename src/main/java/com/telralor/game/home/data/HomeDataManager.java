/*
 * Builds and caches the home screen's game data: it parses home.json into categories, game items
 * and ad groups, and loads each channel's config and data files into ChannelData. loadHomeData is
 * the entry point: it uses the local home.json once an update flag is stored, or downloads it,
 * then checks the home resource zip, and reports through the UpdateFlagCallback it keeps.
 * updateChannel loads one channel, trying its cache, then files already on disk, then a retried
 * download, and reports to DataUpdateListeners that are cleared after each report. The steps share
 * state through dataItems, channelCache, channelFlags and stored preference keys.
 */
package com.telralor.game.home.data;

import android.support.annotation.Nullable;

import com.telralor.game.AppPrefs;
import com.telralor.game.GameApp;
import com.telralor.game.chongnengbase.JsonFields;
import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.chongnengbase.ZipUtil;
import com.telralor.game.chongnengbase.download.FileDownloader;
import com.telralor.game.net.ApiRequest;
import com.telralor.game.net.BatchDownloader;
import com.telralor.game.util.DisplayUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeDataManager implements GameDataItem.DataSource {

    /**
     * Passed as the mode to parseHomeJson and buildChannel; getChannelFlag returns MODE_REMOTE for
     * a channel with no stored flag.
     */
    public static final int MODE_DEFAULT = 0;
    public static final int MODE_LOCAL = 1;
    public static final int MODE_REMOTE = 2;

    public static final String VERSION_TAG = "v105";

    /**
     * Preference key set to "1" after a downloaded home.json parses; loadHomeData then reads the
     * local file instead of downloading.
     */
    private static final String UPDATE_FLAG_KEY = "GameDataUpdateFlag";

    public interface DataUpdateListener {
        boolean isActive();

        void onDataChanged(String channelId, boolean succ);
    }

    public interface UpdateFlagCallback {
        boolean isReady();

        void onFlagChanged(boolean succ);
    }

    /**
     * gameIds stays null until the first addGameId, so getGameIds returns null for a category with
     * no games.
     */
    public class GameCategory {
        String title;
        ArrayList<String> gameIds;

        public GameCategory(String title) {
            this.title = title;
        }

        public void addGameId(String gameId) {
            if (gameIds == null) {
                gameIds = new ArrayList<String>();
            }
            gameIds.add(gameId);
        }

        public String getTitle() {
            return title;
        }

        public ArrayList<String> getGameIds() {
            return gameIds;
        }
    }

    private AdDataManager adManager;

    /**
     * Game items in home.json order; a game listed in several categories appears once per listing,
     * and findDataItem returns the first.
     */
    private ArrayList<GameDataItem> dataItems = new ArrayList<GameDataItem>();

    private ArrayList<GameCategory> categories = new ArrayList<GameCategory>();

    /**
     * ChannelData per channel id, filled only by a successful buildChannel.
     */
    private HashMap<String, ChannelData> channelCache = new HashMap<String, ChannelData>();
    /**
     * Flag passed to the successful buildChannel per channel: 0 from the first home load, 1 from
     * local files or a finished download. Only flag 1 lets updateDataItem reuse the cached
     * ChannelData.
     */
    private HashMap<String, Integer> channelFlags = new HashMap<String, Integer>();
    /**
     * Per-channel loaders that loadChannelItem looks up before creating a new one.
     */
    private HashMap<String, BatchDownloader> dataCache;
    private ArrayList<DataUpdateListener> listeners;

    /**
     * Makes loadHomeData build channels from disk only on its first successful local load.
     */
    private boolean firstLoad = true;

    /**
     * Read from home.json and passed to checkHomeZip after a download finishes.
     */
    private String zipUrl = "";
    private String zipVer = "";

    private HashMap<String, Integer> retryCounts = new HashMap<String, Integer>();

    /**
     * Non-null while home.json is downloading, so a repeated loadHomeData call does not start a
     * second download.
     */
    FileDownloader downloader = null;
    UpdateFlagCallback flagCallback = null;

    /**
     * Returns true once every section parses. The lists are cleared first, so a JSONException
     * returns false and leaves only the sections parsed before it.
     */
    public boolean parseHomeJson(String content, int mode) {
        boolean ok = false;
        try {
            JSONObject object = new JSONObject(content);

            // in default mode a home.json whose ver is below 1.03 is not used
            String requiredVer = JsonFields.getString(object, "ver");
            // Example: ver "1.02" compares below "1.03" and is rejected, while an empty ver is
            // accepted. The local and remote modes skip this check.
            if (mode == MODE_DEFAULT && requiredVer.length() > 0 && DisplayUtils.compareVersion(requiredVer, "1.03") < 0) {
                return false;
            }

            zipVer = JsonFields.getString(object, "zip_ver");
            zipUrl = JsonFields.getString(object, "zip_url");

            categories.clear();
            dataItems.clear();

            JSONArray array;
            array = (JSONArray) object.get("all");

            int size = array.length();

            for (int i = 0; i < size; ++i) {
                JSONObject section = (JSONObject) array.get(i);
                String type = JsonFields.getString(section, "type");
                String name = JsonFields.getString(section, "title");
                if (type.equals("game")) {
                    GameCategory category = new GameCategory(name);
                    addGamesToCategory((JSONArray) section.get("games"), category);
                    categories.add(category);
                } else if (type.equals("ad") || type.equals("header_ad")) {
                    if (adManager == null) {
                        adManager = new AdDataManager();
                    }
                    AdDataManager.AdGroup adGroup;
                    if (type.equals("header_ad")) {
                        adGroup = adManager.getHeaderAdGroup(true);
                    } else {
                        adGroup = adManager.getHomeAdGroup(true);
                    }
                    // title is the key AdDataManager.parseAds looks up in ad_client.json, which is
                    // why it holds the ad_id.
                    adGroup.title = JsonFields.getString(section, "ad_id");
                    adGroup.name = name;
                    adGroup.adId = JsonFields.getString(section, "ad_id");
                    adGroup.adCommand = JsonFields.getString(section, "android_ad_command");
                    adGroup.adParam = JsonFields.getString(section, "android_ad_param");
                    String imageName = JsonFields.getString(section, "ad_image");
                    if (imageName.length() > 0) {
                        adGroup.imageUrl = String.format("%s/image/home/%s.png", ApiRequest.RES_BASE_URL, imageName);
                    }
                }
            }
            ok = true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ok;
    }

    /**
     * Adds only when no item with that id exists; an existing item is not parsed again.
     */
    public void addDataItem(String channel, JSONObject object) {
        GameDataItem item = findDataItem(channel);
        if (item == null) {
            item = new GameDataItem();
            item.parse(object);
            dataItems.add(item);
        }
    }

    /**
     * Each game becomes its own item in dataItems and its id goes into the category, so categories
     * refer to items by id.
     */
    private void addGamesToCategory(JSONArray games, GameCategory category) throws JSONException {
        int size = games.length();
        for (int i = 0; i < size; ++i) {
            JSONObject object = (JSONObject) games.get(i);
            GameDataItem dataItem = new GameDataItem();
            dataItem.parse(object);
            dataItems.add(dataItem);
            category.addGameId(dataItem.getId());
        }
    }

    public int getCategoryCount() {
        return categories.size();
    }

    /**
     * Matches category titles exactly and returns -1 when none match.
     */
    public int indexOfCategory(String gameName) {
        int count = getCategoryCount();
        for (int i = 0; i < count; ++i) {
            if (categories.get(i).title.equals(gameName)) {
                return i;
            }
        }
        return -1;
    }

    public GameCategory getCategory(int index) {
        if (index < 0 || index >= getCategoryCount()) {
            return null;
        }
        return categories.get(index);
    }

    @Override
    public int getDataItemCount() {
        return dataItems.size();
    }

    @Override
    public GameDataItem getDataItem(int index) {
        // An index outside the list throws IndexOutOfBoundsException from ArrayList.
        return dataItems.get(index);
    }

    @Override
    public GameDataItem findDataItem(String gameId) {
        // A null or empty id returns null without a search.
        if (gameId != null && gameId.length() != 0) {
            int count = dataItems.size();
            for (int i = 0; i < count; ++i) {
                GameDataItem dataItem = dataItems.get(i);
                if (dataItem.getId().equals(gameId)) {
                    return dataItem;
                }
            }
        }
        return null;
    }

    @Override
    public void copyDataItems(GameDataItem[] a) {
        // a must hold at least getDataItemCount() elements; a smaller array is not filled, because
        // toArray then returns a new array that this method discards.
        dataItems.toArray(a);
    }

    @Override
    public String getDataItemTitle(String gameId) {
        GameDataItem item = findDataItem(gameId);
        return item == null ? "" : item.title;
    }

    public AdDataManager getAdManager() {
        return adManager;
    }

    @Override
    public ChannelData getChannelData(String gameId) {
        if (channelCache.containsKey(gameId)) {
            return channelCache.get(gameId);
        }
        return null;
    }

    @Override
    public int getChannelFlag(String gameId) {
        // A channel never built reports MODE_REMOTE (2).
        Integer flag = channelFlags.get(gameId);
        return flag == null ? MODE_REMOTE : flag;
    }

    @Override
    public GameTypeConfig getTypeConfig(String gameId, String game) {
        ChannelData channelInfo = getChannelData(gameId);
        if (channelInfo != null) {
            return channelInfo.getTypeConfig(game);
        }
        return null;
    }

    /**
     * Joins the channel's resource directory and the type into one key.
     */
    public static String getChannelCacheKey(String channelId, String type) {
        String zipDir = getZipDir(channelId);
        return zipDir + type;
    }

    /**
     * Preference key that holds "1" once a channel's files were downloaded and built.
     */
    public String getAuctionDataKey(String channelId) {
        return String.format("AuctionData_%s", channelId);
    }

    @Override
    public void updateChannel(String channelId, DataUpdateListener listener) {
        updateDataItem(channelId, true, listener);
    }

    /**
     * Tries, in order, the cached ChannelData built with flag 1, files already on disk when the
     * auction key is stored, and a download with a per-channel retry budget. Every path ends in
     * applyChannelItem, which reports to the listeners, except when a cached loader exists and a
     * listener was given.
     */
    private void updateDataItem(String channelId, boolean checkUpdate, @Nullable DataUpdateListener listener) {

        GameDataItem dataItem = findDataItem(channelId);
        if (dataItem == null) {
            dataItem = new GameDataItem();
            dataItem.id = channelId;
            dataItem.setIcon(channelId + ".png");
            dataItems.add(dataItem);
        }

        if (listener != null) {
            addListener(listener);
        }

        String key = getAuctionDataKey(channelId);
        boolean useTableKey = false;
        // dataFlag is 1 only after a local or downloaded build; channels built on the first home
        // load store 0 and fall through to a rebuild from disk.
        Integer dataFlag = channelFlags.get(channelId); // can be null or 1
        if (dataFlag != null && dataFlag == 1) {
            useTableKey = true;
        }
        boolean succ = useTableKey && (null != getChannelData(channelId));
        if (succ) {
            applyChannelItem(channelId, true);
            return;
        }
        String auctionStr = AppPrefs.get(key);
        if (auctionStr != null) {
            // Rebuilds from the saved json and cfg files; a failed build drops the cached entry
            // and moves on to the download path.
            succ = buildChannel(channelId, MODE_LOCAL);
            if (succ) {
                applyChannelItem(channelId, succ);
                return;
            }
        }

        // With checkUpdate false the caller gets a failure report instead of a download.
        if (!checkUpdate) {
            applyChannelItem(channelId, false);
            return;
        }

        BatchDownloader loader;
        // With forceLoad false this only returns a loader already in dataCache and never creates
        // one.
        loader = loadChannelItem(channelId, false);
        if (loader == null || listener == null) {
            // Example: the first call stores and returns 10, later calls return 9, 8 and so on, so
            // ten forced downloads start; the eleventh call returns 0 and reports failure.
            int retry = consumeRetry(channelId);
            if (retry > 0) {
                loader = loadChannelItem(channelId, true);
                loader.start();
            } else {
                applyChannelItem(channelId, false);
            }
        }

    }

    /**
     * Both branches report; a successful build with flag 1 is reported as true, anything else as
     * the given succ.
     */
    private void applyChannelItem(String channel, boolean succ) {
        if (succ && getChannelFlag(channel) == 1) {
            findDataItem(channel);
            notifyListeners(channel, true);
        } else {
            notifyListeners(channel, succ);
        }
    }

    /**
     * Inactive listeners are skipped, and the list is cleared afterwards, so each listener hears
     * at most one report per registration.
     */
    private void notifyListeners(String channel, boolean succ) {
        if (listeners == null) {
            return;
        }
        int count = listeners.size();
        for (int i = 0; i < count; ++i) {
            DataUpdateListener u = listeners.get(i);
            if (u.isActive()) {
                u.onDataChanged(channel, succ);
            }
        }
        listeners.clear();
    }

    // remaining download attempts per channel, starting at 10
    private int consumeRetry(String channel) {
        // Once the stored count reaches 0 it is no longer updated, so every later call returns -1
        // and starts no download.
        int retry;
        Integer count = retryCounts.get(channel);
        if (count == null) {
            retry = 10;
            retryCounts.put(channel, retry);
        } else {
            retry = count - 1;
            if (retry >= 0) {
                retryCounts.put(channel, retry);
            }
        }
        return retry;
    }

    private static String getCfgPath(String channelId) {
        String path = GameApp.getDataDir(null) + channelId;
        path += "_cfg.json";
        return path;
    }

    private static String getZipDir(String channelId) {
        return GameApp.getResDir(channelId);
    }

    /**
     * Drops the cached entry first, so a failed load leaves none; success caches the ChannelData
     * and records the flag. Returns false when the id has no data item or its cfg file does not
     * load.
     */
    private boolean buildChannel(String gameId, int flag) {
        GameDataItem dataItem = findDataItem(gameId);
        if (dataItem == null) {
            return false;
        }
        boolean succ = false;
        channelCache.remove(gameId);
        if (dataItem.loadConfig(getCfgPath(gameId))) {
            ChannelData channelItem = new ChannelData(gameId);
            String localJson = getLocalJsonPath(gameId);
            succ = channelItem.load(dataItem, localJson);
            if (succ) {
                channelCache.put(gameId, channelItem);
                channelFlags.put(gameId, flag);
            }
        }
        return succ;
    }

    private static String getLocalJsonPath(String channelId) {
        String path = GameApp.getDataDir(null) + channelId;
        path += ".json";
        return path;
    }

    private void addListener(DataUpdateListener listener) {
        if (listeners == null) {
            listeners = new ArrayList<DataUpdateListener>();
        }
        listeners.add(listener);
    }

    private String getDataItemCfgName(String channelId) {
        GameDataItem item = findDataItem(channelId);
        return item == null ? null : item.getCfgFileName();
    }

    private String getDataItemFileName(String channelId) {
        GameDataItem item = findDataItem(channelId);
        return item == null ? null : item.getJsonFileName();
    }

    private String getDataItemJson(String channelId, int dataType) {
        // Builds a throwaway item only to get the json file name GameDataItem derives from the id
        // and data type.
        GameDataItem item = new GameDataItem();
        item.dataType = dataType;
        item.id = channelId;
        return item.getJsonFileName();
    }

    private String getDataItemCfgJson(String channelId, int dataType) {
        GameDataItem item = new GameDataItem();
        item.dataType = dataType;
        item.id = channelId;
        return item.getCfgFileName();
    }

    private String getLocalHomeJsonPath() {
        return GameApp.getDataDir(null) + "home.json";
    }

    private static String getHomeJsonUrl() {
        return String.format("%s/home/%s/home5.json", ApiRequest.RES_BASE_URL, VERSION_TAG);
    }

    /**
     * Returns the loader cached for channelId, or null when none is cached and forceLoad is false.
     * A new loader fetches the channel's json and cfg into the data directory; on success it
     * builds the channel with flag 1 and stores "1" under the auction key, so later calls load
     * from disk. Listeners hear the outcome either way.
     */
    BatchDownloader loadChannelItem(String channelId, boolean forceLoad) {
        if (dataCache == null)
            dataCache = new HashMap<String, BatchDownloader>();

        BatchDownloader loader = dataCache.get(channelId);
        if (loader == null && forceLoad) {
            loader = new BatchDownloader();
            String jsonId = getDataItemFileName(channelId);
            loader.addFile(jsonId, getLocalJsonPath(channelId));// 支持多个
            loader.addFile(getDataItemCfgName(channelId), getCfgPath(channelId));
            loader.setListener(new
                    FileDownloader.Listener() {
                        @Override
                        public boolean isActive() {
                            return true;
                        }

                        @Override
                        public void onFinished(Object sender, boolean ret, String errDesc) {
                            boolean build = false;
                            if (ret) {
                                String key = getAuctionDataKey(channelId);
                                build = buildChannel(channelId, 1);
                                if (build) {
                                    AppPrefs.put(key, "1");
                                }
                            }
                            applyChannelItem(channelId, build);
                        }
                    });
        }
        return loader;
    }

    /**
     * Uses the local home.json when the update flag is set and it can be read, otherwise downloads it.
     */
    public void loadHomeData(UpdateFlagCallback callback) {
        // The callback is kept for later reports, and notifyFlagCallback calls isReady on it, so
        // it must not be null.
        flagCallback = callback;
        String flag = AppPrefs.get(UPDATE_FLAG_KEY);
        boolean succ = false;
        if (flag != null && flag.equals("1")) {
            // Data already parsed counts as success; otherwise the local file is parsed in default
            // mode, with its version check.
            succ = dataItems.size() > 0 || loadLocalHomeJson(true, MODE_DEFAULT);
            if (succ) {
                if (firstLoad) { // 只第一次读 config json 的文件
                    firstLoad = false;
                    int cateCount = getDataItemCount();
                    for (int i = 0; i < cateCount; ++i) {
                        buildChannel(this.getDataItem(i).getId(), MODE_DEFAULT);
                    }
                }
                notifyFlagCallback(true);
                return;
            }
        }

        // When a download is already running, this call returns without a report; the running
        // download's result goes to the newest callback, since flagCallback was replaced above.
        if (downloader == null) {
            downloader = new FileDownloader();
            String url = getHomeJsonUrl();
            downloader.setUrl(url);
            String dst = getLocalHomeJsonPath();
            downloader.setSavePath(dst);
            downloader.setListener(new FileDownloader.Listener() {
                @Override
                public boolean isActive() {
                    return true;
                }

                @Override
                public void onFinished(Object sender, boolean ret, String errDesc) {
                    DisplayUtils.log(String.format("[jmk]download home.json finish, ret = %s, err = %s", ret ? "success" : "failure", errDesc),
                            new Object[0]);
                    // Downloaded files parse in MODE_LOCAL, which skips the version check. On
                    // failure a toast shows a parse-error text if the file arrived, or a
                    // load-error text with errDesc if it did not.
                    boolean loadOk = loadLocalHomeJson(ret, MODE_LOCAL);
                    if (loadOk) {
                        AppPrefs.put(UPDATE_FLAG_KEY, "1");
                    } else {
                        String errTip = ret ? "数据解析错误!" : ("数据加载错误," + errDesc);
                        ToastUtil.show(GameApp.getInstance(), errTip);
                    }

                    // A finished download goes on to the zip check even when parsing failed, using
                    // the zip fields the last parse left; a failed download reports false.
                    if (ret) {
                        checkHomeZip(zipUrl, zipVer);
                    } else {
                        notifyFlagCallback(false);
                    }
                    downloader = null;
                }
            });
            downloader.start(GameApp.getInstance());
        }
    }

    private void notifyFlagCallback(boolean succ) {
        if (flagCallback.isReady()) {
            flagCallback.onFlagChanged(succ);
        }
    }

    /**
     * ret false skips reading and returns false; an IOException, a missing file included, also
     * returns false.
     */
    private boolean loadLocalHomeJson(boolean ret, int mode) {
        boolean succ = false;
        if (ret) {
            try {
                String defPath = getLocalHomeJsonPath();
                File file = new File(defPath);
                InputStream inputStream = new FileInputStream(file);
                byte[] buffer = new byte[inputStream.available()];
                inputStream.read(buffer);
                inputStream.close();
                succ = parseHomeJson(new String(buffer, "UTF-8"), mode);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return succ;
    }

    /**
     * Downloads when the stored url is missing or different, the stored or given version is
     * missing, or the given version is newer. Example: stored "1.2" and given "1.3" at the same
     * url downloads, while "1.2" against "1.2" reports true at once. An empty url reports true
     * without a check.
     */
    public void checkHomeZip(String url, String zipVer) {
        if (url.equals("")) {
            notifyFlagCallback(true);
            return;
        }
        boolean doCheckZip = false;
        String curVer = AppPrefs.get("home_zip_ver");
        String curUrl = AppPrefs.get("home_zip_url");
        if (curUrl == null || !curUrl.equals(url)) {
            doCheckZip = true;
        }

        if (!doCheckZip) {
            if (curVer == null || zipVer.length() == 0) {
                doCheckZip = true;
            } else if (DisplayUtils.compareVersion(zipVer, curVer) > 0) {
                doCheckZip = true;
            }
        }
        if (doCheckZip) {
            downloadZip("home", url, zipVer);
        } else {
            notifyFlagCallback(true);
        }
    }

    /**
     * Same rule per channel, with keys <channel>_zip_ver and <channel>_zip_url, and without the
     * missing-version cases.
     */
    public void checkChannelZip(String channel, String url, String zipVer) {
        if (url.equals("")) {
            notifyListeners(channel, true);
            return;
        }
        boolean doCheckZip = false;
        String verTag = channel + "_zip_ver";
        String urlTag = channel + "_zip_url";
        String curVer = AppPrefs.get(verTag);
        String curUrl = AppPrefs.get(urlTag);
        if (curUrl == null || !curUrl.equals(url)) {
            doCheckZip = true;
        }
        if (!doCheckZip && DisplayUtils.compareVersion(zipVer, curVer) > 0) {
            doCheckZip = true;
        }
        if (doCheckZip) {
            downloadZip(channel, url, zipVer);
        } else {
            notifyListeners(channel, true);
        }
    }

    /**
     * Saves to res.zip in the target's resource directory, unzips there and deletes the archive.
     * Version and url are stored only when unzip returns 0, so a failed attempt is checked again
     * next time. Completion is reported as true in every case: "home" goes to the flag callback,
     * any other id to the channel listeners.
     */
    private void downloadZip(final String channelId, final String url, final String zipVer) {
        FileDownloader downloader = new FileDownloader();
        downloader.setUrl(url);
        final String dir = getZipDir(channelId);
        final String path = dir + "res.zip";
        downloader.setSavePath(path);
        downloader.setListener(new FileDownloader.Listener() {
            @Override
            public boolean isActive() {
                return true;
            }

            @Override
            public void onFinished(Object sender, boolean ret, String errDesc) {
                if (ret) {
                    File zip = new File(path);
                    if (zip.exists()) {
                        boolean unzipped = ZipUtil.unzipFile(zip, dir) == 0;
                        String verTag = channelId + "_zip_ver";
                        String urlTag = channelId + "_zip_url";
                        zip.delete();
                        if (unzipped) {
                            AppPrefs.putWithExpiry(verTag, zipVer, -1L);
                            AppPrefs.putWithExpiry(urlTag, url, -1L);
                        }
                    }
                }
                if (channelId.equals("home")) {
                    onHomeZipReady();
                } else {
                    notifyListeners(channelId, true);
                }
            }
        });
        downloader.start(GameApp.getInstance());
    }

    private void onHomeZipReady() {
        notifyFlagCallback(true);
    }
}
