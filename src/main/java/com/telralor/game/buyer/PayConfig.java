/*
 * Serializable bundle of settings for one payment: how it is paid, what it recharges, and the
 * order, amount and product data behind it. codeOf() turns a PayType into the short code string
 * for that payment method.
 */
package com.telralor.game.buyer;

import java.io.Serializable;

public class PayConfig implements Serializable {
    // 支付类型
    public enum PayType {
        EnPay_None, // 无类型
        EnPay_UnionPay, // 银联支付
        EnPay_AliPay, // 支付宝
        EnPay_BalancePay, // 余额支付
        EnPay_WxPay, // 微信
        EnPay_DepositPay, // 保证金支付
    }

    // 充值目标
    public enum RechargeTarget {
        ENRechargeTarget_None, // 未定
        ENRechargeTarget_Balance, // 充值到余额
        ENRechargeTarget_CommodityDeposit, // 充值到商品保证金
    }

    /**
     * MODE_1_ALT and MODE_2_ALT share their values with MODE_1 and MODE_2, so payMode cannot tell
     * them apart.
     */
    public final static int MODE_0 = 0;
    public final static int MODE_1 = 1;
    public final static int MODE_2 = 2;
    public final static int MODE_1_ALT = 1;
    public final static int MODE_2_ALT = 2;
    public final static int MODE_ADD_ORDER_MONEY = 3;
    public final static int MODE_JIEDAN = 4;
    public final static int MODE_VIP = 5;


    /**
     * These ids are not final and can be reassigned; channel reads PAY_ID_1 when each PayConfig is
     * created.
     */
    public static int PAY_UNION_PAY_ID = 0;
    public static int PAY_ID_1 = 1;
    public static int PAY_ID_2 = 2;
    public static int PAY_ID_3 = 3;
    public static int PAY_ID_4 = 4;
    public static int PAY_ID_5 = 5;
    public static int PAY_ID_6 = 6;
    public static int PAY_ID_7 = 7;
    public static int PAY_ID_8 = 8;
    public static int PAY_ID_9 = 9;
    public static int PAY_ID_10 = 10;

    public int payMode = MODE_1;
    /**
     * Defaults to success (0) until a payment outcome is stored.
     */
    public int result = PayResult.RESULT_SUCCESS; // 对应PayResult的RESULT_* 值
    public PayType payType = PayType.EnPay_None; // 支付类型
    public int status = 0;
    public int channel = PAY_ID_1;
    public RechargeTarget rechargeTarget = RechargeTarget.ENRechargeTarget_None; // 为谁充值
    public String orderId = ""; // 操作的订单
    public String orderNo = ""; // 订单编号
    public String description = ""; // 描述
    /**
     * Each config starts with its own empty OrderInfo and GameInfo.
     */
    public OrderInfo orderInfo = new OrderInfo();
    public float amount = 0.00f; // 金额
    public String remark = ""; // 备注
    public int saleType;
    public String extraId = "";
    public String extraType = "";
    public String count = "";
    public String goodsType = "";
    public String btype = "";
    public com.telralor.game.core.product.ProductInfo.GameInfo gameInfo = new com.telralor.game.core.product.ProductInfo.GameInfo();
    public String category = "";
    public String sellerId = "";
    public String roleLevel = "";

    /**
     * EnPay_None falls to the default branch and maps to the empty string; a null payType throws
     * NullPointerException from the switch.
     */
    public static String codeOf(PayType payType) {
        switch (payType) {
        case EnPay_UnionPay:
            return "upay";
        case EnPay_AliPay:
            return "alipay";
        case EnPay_BalancePay:
            return "balancepay";
        case EnPay_WxPay:
            return "wxpay";
        case EnPay_DepositPay:
            return "depositpay";
        default:
            break;
        }
        return "";
    }
}
