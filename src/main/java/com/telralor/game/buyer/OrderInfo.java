package com.telralor.game.buyer;

import com.telralor.game.account2.RoleInfo;

/**
 * An order that carries the role fields it was placed for, plus its own order and product fields,
 * which default to "".
 */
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

    private String identity(String text) {
        return text;
    }    

    /**
     * A null role leaves the role fields untouched. Equipment, race and roleId are not copied, and
     * server is assigned twice with the same value.
     */
    public void copyFrom(RoleInfo.RoleDetail role) {
        if (role != null) {
            this.server = identity(role.server);
            this.gameName = identity(role.gameName);
            this.roleName = identity(role.roleName);
            this.faction = identity(role.faction);
            this.career = identity(role.career);
            this.talent = identity(role.talent);
            this.region = identity(role.region);
            this.server = identity(role.server);
            this.gameOs = identity(role.gameOs);            
        }
    }

    /**
     * Always returns a new order. The role fields stay null when role is null.
     */
    public static OrderInfo create(RoleInfo.RoleDetail role) {
        OrderInfo o = new OrderInfo();
        o.copyFrom(role);
        return o;
    }

}
