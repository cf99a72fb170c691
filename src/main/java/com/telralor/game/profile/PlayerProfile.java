/*
 * Holds one player's public profile read from a JSON object. load copies each field from its
 * snake_case key through JsonFields helpers and then builds supportServers from "support_servers".
 * gameCategory decides the flag passed to KeyedValueGroups.fromJson, so these two fields are
 * linked.
 */
package com.telralor.game.profile;

import com.telralor.game.chongnengbase.JsonFields;
import com.telralor.game.ui.playwithpartners.KeyedValueGroups;

import org.json.JSONObject;

public class PlayerProfile {
    public String webName;//昵称
    public String sex;//性别
    public String headUrl;//头像路径
    public String voiceUrl; // 语音路径
    public String voiceTime; //语音时间
    public String introduce; //介绍
    public String dbNo; // 陪打编号
    public String game; // 游戏
    /**
     * Only this field is read as an int. Counts, prices and times stay strings, so callers must
     * parse them.
     */
    public int gameCategory;
    public String unitName;
    public String successOrderCnt;
    public String authState;//认证状态
    public String authDuanwei; //认证段位
    public String skill; // 技能
    public String hero; // 英雄
    public String unitPrice; // 单位价格
    public KeyedValueGroups supportServers; // 支持的区服
    
    /**
     * Always returns true in the shown code. gameCategory must be set before the last line,
     * because its flag depends on it: a "game_category" of 1 passes true, and any other value
     * passes false.
     */
    public boolean load(JSONObject json) {
        this.webName = JsonFields.getString(json, "webname");
        this.sex = JsonFields.getString(json, "sex");
        this.headUrl = JsonFields.getString(json, "head_url");
        this.voiceUrl = JsonFields.getString(json, "voice_url");
        this.voiceTime = JsonFields.getString(json,"voice_time");
        this.introduce = JsonFields.getString(json, "introduce");
        this.dbNo = JsonFields.getString(json, "dbno");
        this.game = JsonFields.getString(json, "game");
        this.gameCategory = JsonFields.getInt(json, "game_category");
        this.unitName = JsonFields.getString(json, "unit_name");
        this.successOrderCnt = JsonFields.getString(json, "success_order_cnt");
        this.authState = JsonFields.getString(json, "auth_state");
        this.authDuanwei = JsonFields.getString(json, "auth_duanwei");
        this.skill = JsonFields.getString(json, "skill");
        this.hero = JsonFields.getString(json, "hero");
        this.unitPrice = JsonFields.getString(json, "unit_price");
        this.supportServers = KeyedValueGroups.fromJson(this.gameCategory == 1, json, "support_servers");
        return true;
    }
}
