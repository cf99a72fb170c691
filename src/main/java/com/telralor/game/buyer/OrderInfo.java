/*
 * Order data for a purchase, inheriting the role fields of RoleInfo and adding order, party,
 * product and contact strings that default to empty.
 */
package com.telralor.game.buyer;

import com.telralor.game.account2.RoleInfo;

public class OrderInfo extends RoleInfo {
    public String    orderId = "";
    public String    orderNo = "";
    public String    buyerName = "";
    public String    sellerName = "";
    public String    productName = "";
    public String    productId = "";
    public String    phone = "";
    public String    qq = "";
    public String    name = "";
    public String    address = "";
    public String    msg = "";

    /**
     * A null role leaves the role fields unset; roleId, equipment, race, gameInfo and the reserved
     * fields are not copied.
     */
    public void copyFrom(RoleInfo.RoleDetail role) {
        if (role != null) {
            this.server = role.server;
            this.gameName = role.gameName;
            this.roleName = role.roleName;
            this.faction = role.faction;
            this.career = role.career;
            this.talent = role.talent;
            this.region = role.region;
            this.server = role.server;
            this.gameOs = role.gameOs;            
        }
    }

    /**
     * Returns a fresh order carrying the role's fields.
     */
    public static OrderInfo create(RoleInfo.RoleDetail role) {
        OrderInfo o = new OrderInfo();
        o.copyFrom(role);
        return o;
    }

}
