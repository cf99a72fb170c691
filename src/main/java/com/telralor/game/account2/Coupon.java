/*
 * Plain holder for one coupon record, filled field by field from a server JSON object by parse();
 * every value except saleType, state and couponType is kept as a string.
 */
package com.telralor.game.account2;

import com.telralor.game.chongnengbase.JsonFields;

import org.json.JSONObject;

public class Coupon {
    public String userCouponId;
    public String title;
    public String startDate;
    public String endDate;
    public String discount;
    public String useCondition;
    public int saleType;
    public int state;
    public int couponType;

    public Coupon() {
    }

    /**
     * Overwrites all nine fields on each call.
     */
    public void parse(JSONObject obj) {
        this.userCouponId = JsonFields.getString(obj, "user_coupon_id");
        this.title = JsonFields.getString(obj, "title");
        this.startDate = JsonFields.getString(obj, "start_date");
        this.endDate = JsonFields.getString(obj, "end_date");
        this.discount = JsonFields.getString(obj, "discount");
        this.useCondition = JsonFields.getString(obj, "use_condition");
        this.saleType = JsonFields.getInt(obj, "sale_type");
        this.state = JsonFields.getInt(obj, "state");
        // The JSON key "type" maps to couponType.
        this.couponType = JsonFields.getInt(obj, "type");
    }
}
