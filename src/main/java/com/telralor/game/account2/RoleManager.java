/*
 * Keeps the signed-in user's account state in memory and on the device: a lazily created UserInfo,
 * the game roles from the server grouped by game, and the user-info and bank-card loaders.
 * loadRoles fetches the role list and parseRoles rebuilds rolesByGame from it; findDefaultRole,
 * hasRole and setDefaultRole then read or change that map, and addLocalRole puts a device-made
 * role in front. Per-user flags and the bank password live in a SharedPreferences file named by
 * getPrefsName, so which file is used depends on the login state at call time. The static
 * notifyUserDataChanged records a change time in PrefsCache and clears dependent state, and
 * isUserChanged compares a caller's key with that time.
 */
package com.telralor.game.account2;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.Nullable;

import com.telralor.game.base.ManagedComponent;
import com.telralor.game.chongnengbase.JsonFields;
import com.telralor.game.chongnengbase.PrefsCache;
import com.telralor.game.data.security.CryptoUtil;
import com.telralor.game.limit.GameLimitChecker;
import com.telralor.game.master.RequestCallback;
import com.telralor.game.net.ApiRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 角色相关的管理器
 * <p>
 * 描述: 维护用户信息, 游戏角色, 银行卡信息等角色相关数据
 */
public class RoleManager extends ManagedComponent {
    /**
     * Change kinds passed to notifyUserDataChanged; only TYPE_TRADE and TYPE_BANK trigger extra
     * clearing there, and updateDefaultRole sends TYPE_ROLE.
     */
    public static final int TYPE_PERSONAL = 0;
    public static final int TYPE_TRADE = 1;
    public static final int TYPE_BANK = 2;
    public static final int TYPE_SHOP = 3;
    public static final int TYPE_ROLE = 4;
    public static final int TYPE_SIGN = 5;
    /**
     * 用户数据修改时间SharedPrefs存储Key
     */
    private final static String USER_DATA_CHANGED_KEY = "UserDataChanged";
    /**
     * Device-wide file for the auto-login flag, shared by all accounts, unlike the per-user file
     * from getPrefsName.
     */
    private final static String PREFS_NAME = "Phone_Common_Info_Spf";
    /**
     * 用户信息
     */
    private UserInfo userInfo;
    /**
     * Roles keyed by game name, in server order; null until loadRoles or addLocalRole first runs,
     * and cleared in place by clearCache and parseRoles.
     */
    private Map<String, List<RoleInfo.RoleDetail>> rolesByGame;
    // 便于查找角色的Map
    private Map<String, RoleInfo.RoleDetail> rolesById;


    /**
     * Loaders for user info and bank cards, created on the first watch request and reused with a
     * new listener afterwards; clearCache drops them so the next request builds fresh ones.
     */
    UserInfoManager userInfoWatcher;
    BankCardManager bankWatcher;
    String autoLoginKey = "auto_login";

    public RoleManager(Context context) {
        super(context);
    }

    @Override
    public void initialize() {
    }

    /**
     * The file name embeds the hashed user id, so each account gets its own panel flags and bank
     * password; before login the pattern is used unformatted, so logged-out calls all share that
     * one file.
     */
    String getPrefsName() {
        String name = "personal_Common_Info%s";
        if (isLoggedIn()) {
            name = String.format(name, userInfo.getHashedId());
        }

        return name;
    }

    /**
     * rolesByGame is emptied but kept, while userInfo and both loaders are dropped; the next
     * getUserInfo call creates a fresh UserInfo, so isLoggedIn turns false.
     */
    public void clearCache() {
        if (this.rolesByGame != null) {
            this.rolesByGame.clear();
        }

        this.userInfo = null;
        this.userInfoWatcher = null;
        this.bankWatcher = null;
    }

    public boolean isLoggedIn() {
        // getUserInfo never returns null, and a freshly created UserInfo has loggedIn false.
        return getUserInfo().loggedIn;
    }

    private boolean getPanelOpen(String key) {
        return context.getSharedPreferences(getPrefsName(), Context.MODE_PRIVATE).getBoolean(key, false);
    }

    private void setPanelOpen(String key, boolean open) {
        context.getSharedPreferences(getPrefsName(), Context.MODE_PRIVATE).edit().putBoolean(key, open).commit();
    }

    public boolean isSellerPanelOpen() {
        return getPanelOpen("seller_panel_open");
    }

    public void setSellerPanelOpen(boolean open) {
        setPanelOpen("seller_panel_open", open);
    }

    public boolean isPlayerPanelOpen() {
        return getPanelOpen("player_panel_open");
    }

    public void setPlayerPanelOpen(boolean open) {
        setPanelOpen("player_panel_open", open);
    }

    /** Whether the user acts on orders as a seller (a shop, or the worker edition) or as a player. */
    public com.telralor.game.data.order.OrderInfo.OrderRole getUserType() {
        // isSellerOpened reads mallSeller, which parseMallInfo sets from is_mall_my_seller; until
        // then it is false, so only the worker edition yields the seller role.
        return getUserInfo().isSellerOpened() || com.telralor.game.GameApp.isWorkerEdition()
                ? com.telralor.game.data.order.OrderInfo.OrderRole.EnOrderRole_Seller
                : com.telralor.game.data.order.OrderInfo.OrderRole.EnOrderRole_Play;
    }

    public UserInfo getUserInfo() {
        if (this.userInfo == null) {
            this.userInfo = new UserInfo();
        }
        return this.userInfo;
    }

    /**
     * Looks up rolesById, a map only this method fills; with createNew it adds a placeholder role
     * whose gameName is the id and whose other text fields are empty, so later calls with the same
     * id return that same object. Without createNew a missing id gives null.
     */
    public RoleInfo.RoleDetail getOrCreateRole(String id, boolean createNew) {
        RoleInfo.RoleDetail result = null;
        if (this.rolesById != null) {
            result = this.rolesById.get(id);
        }

        if (result == null && createNew) {
            if (this.rolesById == null) {
                this.rolesById = new HashMap<String, RoleInfo.RoleDetail>();
            }
            result = new RoleInfo.RoleDetail();
            result.roleName = "游客";
            result.gameName = id;
            result.region = "";
            result.server = "";
            result.faction = "";
            result.gameOs = "";
            this.rolesById.put(id, result);
        }

        return result;
    }

    /**
     * 获取当前游戏的默认选中角色
     */
    public RoleInfo.RoleDetail findDefaultRole(String game, @Nullable RoleIndex sel) {
        // For example, for roles [A, B] where only B has isDefault, B is returned and sel.index
        // becomes 1; if none is marked, A is returned with index 0; a missing or empty list
        // returns null and leaves sel untouched.
        List<RoleInfo.RoleDetail> roles = getRolesByGame(game);
        if (roles != null && roles.size() > 0) {
            RoleInfo.RoleDetail role = null;
            int index = -1;
            for (RoleInfo.RoleDetail p : roles) {
                index++;
                if (p.isDefault) {
                    role = p;
                    if (sel != null) {
                        sel.index = index;
                    }
                    break;
                }
            }

            if (role == null) {
                role = roles.get(0);
                if (sel != null) {
                    sel.index = 0;
                }
            }

            return role;
        }

        return null;
    }

    /** A role made on this device (a picked server): the game's default role until roles load again. */
    public void addLocalRole(String game, RoleInfo.RoleDetail role) {
        if (this.rolesByGame == null) {
            this.rolesByGame = new HashMap<String, List<RoleInfo.RoleDetail>>();
        }
        // A new list is built with the local role at position 0 followed by the earlier roles,
        // which keep their own isDefault flags; findDefaultRole stops at the first default, so the
        // local role wins.
        List<RoleInfo.RoleDetail> roles = new java.util.ArrayList<RoleInfo.RoleDetail>();
        role.isDefault = true;
        roles.add(role);
        if (this.rolesByGame.get(game) != null) {
            roles.addAll(this.rolesByGame.get(game));
        }
        this.rolesByGame.put(game, roles);
    }

    public List<RoleInfo.RoleDetail> getRolesByGame(String game) {
        return this.rolesByGame != null ? this.rolesByGame.get(game) : null;
    }

    /**
     * 设置当前游戏角色的默认选中角色
     */
    public void setDefaultRole(String game, final RoleInfo.RoleDetail role, final ApiRequest.ApiCallback callback) {
        // The request carries the game argument, while the local update on success keys on
        // role.gameName.
        String url = String.format("%s/player/gameroles/set_default_role", ApiRequest.baseUrl);
        ApiRequest req = new ApiRequest(url, 1);
        req.addParam("game", game);
        req.addParam("id", role.roleId);
        // The inner callback always reports itself active, so the local default is updated even
        // when the caller's callback is no longer active; the caller is only told when it is.
        req.send(new ApiRequest.ApiCallback() {
            @Override
            public void onResult(Object tag, String desc, JSONObject data, boolean isOk) {
                if (isOk) {
                    updateDefaultRole(role.gameName, role.roleId);
                }
                if (callback.isActive()) {
                    callback.onResult(tag, desc, data, isOk);
                }
            }

            @Override
            public boolean isActive() {
                return true;
            }
        });
    }

    /**
     * Marks the role whose id equals id as default and clears the flag on every other role of that
     * game, then records a TYPE_ROLE change even when the game or its list is missing.
     */
    private void updateDefaultRole(String game, String id) {
        if (game != null && this.rolesByGame != null) {
            List<RoleInfo.RoleDetail> roles = this.rolesByGame.get(game);
            if (roles != null) {
                for (RoleInfo.RoleDetail p : roles) {
                    if (!p.roleId.equals(id)) {
                        p.isDefault = false;
                    } else {
                        p.isDefault = true;
                    }
                }
            }
        }

        RoleManager.notifyUserDataChanged(TYPE_ROLE);
    }

    public boolean hasRole(String game, String roleId) {
        if (game == null || roleId == null) {
            return false;
        }

        if (this.rolesByGame == null) {
            return false;
        }

        List<RoleInfo.RoleDetail> roles = this.rolesByGame.get(game);
        if (roles != null) {
            for (RoleInfo.RoleDetail p : roles) {
                // Ids are compared ignoring case, unlike updateDefaultRole, which uses an exact
                // match.
                if (p.roleId.equalsIgnoreCase(roleId)) {
                    return true;
                }
            }
        }
        return false;
    }

    public void loadRoles(final RequestCallback callback) {
        String url = ApiRequest.baseUrl + "/player/gameroles/my_roles";
        ApiRequest request = new ApiRequest(url, 1);
        request.send(new ApiRequest.ApiCallback() {
            @Override
            public boolean isActive() {
                return true;
            }

            @Override
            public void onResult(Object key, String desc, JSONObject data, boolean isOk) {
                // The error text is prepared up front; on success the caller gets an empty
                // message. A server success whose body fails to parse is reported to the caller as
                // a failure with this text.
                String msg = ApiRequest.getErrorMessage(data, desc, "未知错误!");
                if (isOk && parseRoles(data)) {
                    if (callback.isActive()) {
                        callback.onResult(key, "", true);
                    }
                } else {
                    if (callback.isActive()) {
                        callback.onResult(key, msg, false);
                    }
                }
            }
        });
    }

    private boolean parseRoles(JSONObject jsonData) {
        // The map is cleared before parsing, so roles added by addLocalRole are dropped; if
        // parsing throws midway, the roles read so far stay in the map and false is returned.
        if (this.rolesByGame == null) {
            this.rolesByGame = new HashMap<String, List<RoleInfo.RoleDetail>>();
        } else {
            this.rolesByGame.clear();
        }

        try {
            JSONArray jsonArr = jsonData.getJSONArray("roles");
            int total = jsonArr.length();
            for (int i = 0; i < total; i++) {
                JSONObject roleJson = jsonArr.getJSONObject(i);
                RoleInfo.RoleDetail r = new RoleInfo.RoleDetail();

                r.roleId = JsonFields.getString(roleJson, "id", "");
                r.gameName = JsonFields.getString(roleJson, "game", "");
                r.roleName = JsonFields.getString(roleJson, "role", "");
                // Only the value 1 marks a role as default.
                r.isDefault = JsonFields.getInt(roleJson, "is_default") == 1;
                r.region = JsonFields.getString(roleJson, "region", "");
                // 阵营
                r.faction = JsonFields.getString(roleJson, "zhenying", "");
                // 性别
                r.sex = JsonFields.getString(roleJson, "sex", "");
                // 职业
                r.career = JsonFields.getString(roleJson, "zhiye", "");
                // 服务器
                r.server = JsonFields.getString(roleJson, "server", "");

                // 装备分, 种族, 天赋
                r.equipment = JsonFields.getString(roleJson, "zhuangbei", "");
                r.race = JsonFields.getString(roleJson, "zhongzu", "");
                r.talent = JsonFields.getString(roleJson, "tianfu", "");
                r.gameOs = JsonFields.getString(roleJson, "game_os", "");

                r.composeGameInfo();

                // Roles are grouped under their game name in the order they arrive; a role without
                // a game field falls under the empty name.
                List<RoleInfo.RoleDetail> roles = this.rolesByGame.get(r.gameName);
                if (roles == null) {
                    List<RoleInfo.RoleDetail> l = new ArrayList<RoleInfo.RoleDetail>();
                    l.add(r);
                    this.rolesByGame.put(r.gameName, l);
                } else {
                    roles.add(r);
                }
            }
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    public void requestUserInfoWatch(UserInfoManager.UserInfoListener listener) {
        // When the loader is already loaded the listener is answered at once with true and nothing
        // is fetched; otherwise the existing loader is re-initialised with this listener, or a new
        // one is made, and load is started.
        if (userInfoWatcher != null && userInfoWatcher.isLoaded()) {
            listener.onResult(true);
        } else {
            if (userInfoWatcher == null) {
                userInfoWatcher = new UserInfoManager(getContext(), listener);
            } else {
                userInfoWatcher.init(getContext(), listener);
            }

            userInfoWatcher.load();
        }
    }

    public UserInfoManager getUserInfoWatcher() {
        // Returns null until a load has completed, so callers go through requestUserInfoWatch
        // first.
        return userInfoWatcher != null && userInfoWatcher.isLoaded() ? userInfoWatcher : null;
    }

    public void saveBankPassword(String password) {
        SharedPreferences preferences = context.getSharedPreferences(getPrefsName(),
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // A null or empty password removes the stored entry rather than saving an empty one.
        if (password == null || password.isEmpty()) {
            editor.remove("personalbank");
            editor.commit();
        } else {
            editor.putString("personalbank", CryptoUtil.encode(password));
            editor.commit();
        }
    }

    public String getBankPassword() {
        SharedPreferences preferences = context.getSharedPreferences(getPrefsName(), Context.MODE_PRIVATE);
        return CryptoUtil.decode(preferences.getString("personalbank", ""));
    }

    public void requestBankWatch(boolean forceReload, BankCardManager.BankListener listener) {
        // forceReload refetches even with a loaded loader; otherwise a loaded one answers the
        // listener with true right away.
        if (forceReload || bankWatcher == null || !bankWatcher.isLoaded()) {
            if (bankWatcher == null) {
                bankWatcher = new BankCardManager(getContext(), listener);
            } else {
                bankWatcher.init(getContext(), listener);
            }

            bankWatcher.load();
        } else {
            listener.onResult(true);
        }
    }

    public BankCardManager getBankWatcher() {
        return bankWatcher != null && bankWatcher.isLoaded() ? bankWatcher : null;
    }

    public void setAutoLogin(boolean autoLogin) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(this.autoLoginKey, autoLogin);
        editor.commit();
    }

    public boolean isAutoLogin() {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        // Auto-login is on by default when the flag was never written.
        return settings.getBoolean(this.autoLoginKey, true);
    }

    /**
     * 保存用户数据修改时间，标记用户数据已经修改
     */
    public static void notifyUserDataChanged(int type) {
        // The current time in milliseconds is stored as a string and serves as the user-data
        // change key; for example TYPE_BANK (2) stores the time, clears the limit checker and
        // resets the sign-in state, TYPE_TRADE (1) only clears the limit checker, and any other
        // type only stores the time.
        long time = System.currentTimeMillis();
        PrefsCache.putCache(USER_DATA_CHANGED_KEY, "" + time);

        if (type == TYPE_TRADE || type == TYPE_BANK) {
            GameLimitChecker.getInstance().clear();

            if (type == TYPE_BANK) {
                SignInManager.getInstance().reset();
            }
        }
    }

    /**
     * 判断用户是否改变了
     */
    public static boolean isUserChanged(@Nullable String userKey) {
        // A null or empty key always counts as changed; otherwise the key is compared with the
        // last change time written by notifyUserDataChanged, so a key saved as the time 1000
        // reports a change once a later notification stores a different time.
        if (userKey == null || userKey.equals("")) {
            return true;
        }

        String lastKey = getLastUserKey();
        return lastKey == null || !lastKey.equals(userKey);
    }

    public static String getLastUserKey() {
        String data = PrefsCache.getCache(USER_DATA_CHANGED_KEY);
        if (data == null) {
            data = PrefsCache.getCache(USER_DATA_CHANGED_KEY);
        }

        return data;
    }

    /**
     * Out-parameter for findDefaultRole, which writes the position of the chosen role into index.
     */
    public static class RoleIndex {
        public int index;

        public RoleIndex() {
            this.index = 0;
        }

        public RoleIndex(int i) {
            this.index = i;
        }
    }
}
