/*
 * Reads badge counts for buyer, seller and worker order states, plus a message count, from an
 * ExternalInfo store. load hands JSON to that store, and each getter passes its fixed key to
 * readCount, which fetches the stored string with "0" as the fallback and converts it with
 * IntParser.
 */
package com.telralor.game.profile;

import com.telralor.game.util.ExternalInfo;
import com.telralor.game.utils.IntParser;

import org.json.JSONObject;

public class TipCounts {

    /**
     * Each TipCounts owns its own store, so its counts come only from JSON passed to this
     * instance's load.
     */
    private ExternalInfo store;

    public TipCounts() {
        this.store = new ExternalInfo();
    }

    /**
     * A key missing from the store falls back to the string "0" before conversion, so getters work
     * before any load.
     */
    private int readCount(String key) {
        String count = store.getString(key, "0");
        return IntParser.toInt(count);
    }

    public int getBuyerTipPay() {
        return readCount("buyer_tip_pay");
    }

    public int getBuyerTipWaitDeliver() {
        return readCount("buyer_tip_wait_deliver");
    }

    public int getBuyerTipReceive() {
        return readCount("buyer_tip_receive");
    }

    public int getBuyerTipRefund() {
        return readCount("buyer_tip_refund");
    }

    public int getBuyerTipWaitComment() {
        return readCount("buyer_tip_wait_comment");
    }

    public int getSellerTipPay() {
        return readCount("seller_tip_pay");
    }

    public int getSellerTipWaitAccept() {
        return readCount("seller_tip_wait_accept");
    }

    public int getSellerTipWaitDeliver() {
        return readCount("seller_tip_wait_deliver");
    }

    public int getSellerTipConfirm() {
        return readCount("seller_tip_confirm");
    }

    public int getSellerTipRefund() {
        return readCount("seller_tip_refund");
    }

    public int getSellerTipWaitComment() {
        return readCount("seller_tip_wait_comment");
    }

    public int getWorkerTipWaitAccept() {
        return readCount("worker_tip_wait_accept");
    }

    public int getWorkerTipWaitDeliver() {
        return readCount("worker_tip_wait_deliver");
    }

    public int getWorkerTipConfirm() {
        return readCount("worker_tip_confirm");
    }

    public int getWorkerTipRefund() {
        return readCount("worker_tip_refund");
    }

    public int getWorkerTipWaitComment() {
        return readCount("worker_tip_wait_comment");
    }

    public int getMsgCount() {
        return readCount("msg_count");
    }

    /**
     * The JSON goes unchanged to ExternalInfo.parse. Call this before the getters, or they fall
     * back to the "0" default.
     */
    public void load(JSONObject json) {
        this.store.parse(json);
    }
}
