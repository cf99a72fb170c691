/*
 * Plain data record for the logged-in user, with account, shop, seller and VIP fields filled by
 * parseMallInfo or set directly. VIP-related getters and setters all go through the nested
 * VipInfo, which stays null until parseMallInfo or activate creates it, so they return empty or
 * false values or do nothing until then. RoleManager derives its per-user preferences file name
 * from getHashedId and its order role from isSellerOpened.
 */
package com.telralor.game.account2;

import com.telralor.game.chongnengbase.HashUtil;
import com.telralor.game.chongnengbase.JsonFields;
import com.telralor.game.data.security.CryptoUtil;

import org.json.JSONObject;

public class UserInfo {
    public String id = "";
    public String nickname = "";
    public String accountName = "";
    public String gameName = "";
    public String region = "";
    public String roleName = "";
    public String avatar = "";
    public String shopName = "";
    public String shopAlias = "";
    public String defaultHead = "head_def";
    public String customHead = "";
    public String uuid = "";
    public int credit;
    public boolean allowAssign;
    public boolean joinedBd;
    public int roleInStudio;
    public boolean liveEnabled;
    public String phone = "";

    public static final String SID_KEY = "sid";
    public static final String ACCID_KEY = "accid";
    public static final String UUID_KEY = "uuid";
    public static final String SELLER_UUID_KEY = "seller_uuid";

    /**
     * Values of state; only STATE_ACTIVE makes isActive true.
     */
    public static final int STATE_NONE = 0;
    public static final int STATE_ACTIVE = 1;
    public static final int STATE_LOCKED = 2;

    // 用户商家详细数据
    public int level = 0;
    /**
     * -1 until set; only 1 counts as verified.
     */
    public int verifyState = -1;
    public VipInfo vipInfo;
    public boolean mallSeller = false;
    public SellerInfo sellerInfo;
    public String note = "";
    public int rank;
    public int sellerLevel;
    public int sellerScore = 0;

    public boolean marked = false;
    /**
     * Starts false; RoleManager.isLoggedIn reads it.
     */
    public boolean loggedIn;

    public int state;

    public String getId() {
        return this.id;
    }

    public String getUuid() {
        return this.uuid;
    }

    /**
     * HashUtil.hash of the id, used by RoleManager to name the per-user preferences file.
     */
    public String getHashedId() {
        return HashUtil.hash(this.id);
    }

    public String getSid() {
        return this.id;
    }

    public String getNickname() {
        return this.nickname;
    }

    public String getRegion() {
        return this.region;
    }

    public String getRoleName() {
        return this.roleName;
    }

    public String getDisplayShopName() {
        // The alias, when not empty, wins over the shop name.
        if (this.shopAlias.isEmpty()) {
            return this.shopName;
        }

        return this.shopAlias;
    }

    public String getShopName() {
        return this.shopName;
    }

    public void setId(String sid) {
        this.id = sid;
    }

    public void setRoleName(String name) {
        this.roleName = name;
    }

    public void setShopName(String name) {
        this.shopName = name;
    }

    public boolean isActive() {
        return this.state == STATE_ACTIVE;
    }

    public void activate() {
        // Only creates VipInfo and marks the shop active when none exists yet; an existing VipInfo
        // keeps its flags.
        this.state = STATE_ACTIVE;

        if (this.vipInfo == null) {
            vipInfo = new VipInfo();
            setShopActive(1);
        }
    }

    public boolean isSellerOpened() {
        return this.mallSeller;
    }

    public boolean isAllowAssign() {
        return this.allowAssign;
    }

    public void setAllowAssign(boolean allow) {
        this.allowAssign = allow;
    }

    public String getPhone() {
        return this.phone;
    }

    public int getRoleInStudio() {
        return this.roleInStudio;
    }

    public boolean isJoinedBd() {
        return this.joinedBd;
    }

    public boolean isVerified() {
        return this.verifyState == 1;
    }

    public void setVerified() {
        this.verifyState = 1;
    }

    public boolean isShopActive() {
        if (this.vipInfo == null) {
            return false;
        }

        return this.vipInfo.shopActiveFlag == 1;
    }

    public void setShopActive(int flag) {
        // Does nothing while vipInfo is null, so a flag set before parseMallInfo or activate is
        // lost.
        if (this.vipInfo != null) {
            this.vipInfo.shopActiveFlag = flag;
        }
    }

    public void setPromotionOpen(boolean flag) {
        if (this.vipInfo != null) {
            this.vipInfo.promotionFlag = flag;
        }
    }

    public boolean isPromotionOpen() {
        if (this.vipInfo == null) {
            return false;
        }

        return this.vipInfo.promotionFlag;
    }

    public boolean isVip() {
        // A VIP is any non-zero vipLevel; the name, end time and level getters return empty or
        // zero for non-VIPs even if VipInfo holds values.
        return this.vipInfo != null && this.vipInfo.vipLevel != 0;
    }

    public String getVipName() {
        return !isVip() ? "" : this.vipInfo.vipName;
    }

    public String getVipEndTime() {
        return !isVip() ? "" : this.vipInfo.vipEndTime;
    }

    public int getVipLevel() {
        return !isVip() ? 0 : this.vipInfo.vipLevel;
    }

    public String getHead() {
        // Falls back to the default head name whenever no custom head is set.
        return this.customHead.length() > 0 ? this.customHead : this.defaultHead;
    }

    public void setCustomHead(String head) {
        this.customHead = head;
    }

    public void parseMallInfo(JSONObject data) {
        // Creates VipInfo when missing, then overwrites all of its fields from the response.
        if (this.vipInfo == null) {
            vipInfo = new VipInfo();
        }

        this.vipInfo.vipLevel = JsonFields.getInt(data, "mallvip", 0);
        this.vipInfo.vipName = JsonFields.getString(data, "vip_name");
        this.vipInfo.vipEndTime = JsonFields.getString(data, "mall_yearfee_endtime");

        // Flags use different tests: is_mall_my_seller and is_open_tuiguang count any non-zero
        // value, while allow_assign, join_bd and live must be exactly 1.
        this.mallSeller = JsonFields.getInt(data, "is_mall_my_seller") != 0;
        this.vipInfo.recommendFlag = JsonFields.getInt(data, "mall_recommend");
        this.vipInfo.shopActiveFlag = JsonFields.getInt(data, "shop_active");

        this.vipInfo.promotionFlag = JsonFields.getInt(data, "is_open_tuiguang") != 0;
        this.credit = JsonFields.getInt(data, "credit");
        this.allowAssign = JsonFields.getInt(data, "allow_assign") == 1;
        this.joinedBd = JsonFields.getInt(data, "join_bd") == 1;
        this.roleInStudio = JsonFields.getInt(data, "role_in_studio");
        this.liveEnabled = JsonFields.getInt(data, "live") == 1;
        // The phone number arrives encoded and is stored decoded through CryptoUtil.
        this.phone = CryptoUtil.decode(JsonFields.getString(data, "phone"));
    }


    /**
     * VIP and shop flags; shopActiveFlag counts as active only at 1.
     */
    public static class VipInfo {
        public int vipLevel;
        public String vipName;
        public String vipEndTime;
        public int recommendFlag;
        public int shopActiveFlag;
        public boolean promotionFlag;
    }

    public static class SellerInfo {
        public String roleId;
        public String roleGame;
        public String roleZone;
        public String roleServer;
    }
}
