/*
 * Serializable holder of a game role's attributes. RoleJson mirrors the server's JSON keys through
 * Gson annotations, and RoleDetail.fromJson() turns one into a RoleDetail by copying the matching
 * fields and then building gameInfo. That conversion does not set the reserved fields, isDefault
 * or sex.
 */
package com.telralor.game.account2;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RoleInfo implements Serializable {

    public String roleId;
    public String faction;
    public String career;
    public String region;
    public String server;
    public String gameName;
    public String roleName;
    public String equipment;
    public String race;
    public String talent;
    public String gameOs;
    public String gameInfo;
    public String reservedL;
    public String reservedS;
    public String reservedT;
    public String reservedV;

    static public class RoleJson {
        @SerializedName("id")
        public String id = "";
        @SerializedName("game")
        public String game = "";
        @SerializedName("role")
        public String role = "";
        @SerializedName("zhenying")
        public String faction = ""; // 阵营
        @SerializedName("zhuangbei") // 装备
        public String equipment = "";
        @SerializedName("zhongzu") // 种族
        public String race = "";
        @SerializedName("zhiye")
        public String career = "";
        @SerializedName("tianfu") // 天赋
        public String talent = "";
        @SerializedName("region")
        public String region = "";
        @SerializedName("server")
        public String server = "";
        @SerializedName("game_os")
        public String gameOs = "";
    }    

    /**
     * Adds a UI selection flag, a default flag and sex to the base role fields.
     */
    static public class RoleDetail extends RoleInfo {
        public Boolean selected = false;
        public boolean isDefault;
        public String sex;
        public RoleDetail() {
        }

        public void composeGameInfo() {
            // Plain concatenation without separators, e.g. role "Ann", game "G", region "EU" and
            // server "S1" give "AnnGEUS1"; a null part appears as "null".
            this.gameInfo = this.roleName + this.gameName + this.region + this.server;
        }    

        /**
         * composeGameInfo() is called last because it reads the roleName, gameName, region and
         * server that were just copied.
         */
        static public RoleDetail fromJson(RoleInfo.RoleJson roleObj) {
            RoleDetail r = new RoleDetail();
            r.roleId = roleObj.id;
            r.gameName = roleObj.game;
            r.roleName = roleObj.role;
            r.faction = roleObj.faction;
            r.equipment = roleObj.equipment;
            r.race = roleObj.race;
            r.career = roleObj.career;
            r.talent = roleObj.talent;
            r.region = roleObj.region;
            r.server = roleObj.server;
            r.gameOs = roleObj.gameOs;
            r.composeGameInfo();
            return r;
        }
    }

    
}
