/*
 * Holds the user's daily sign-in state in one process-wide instance and refreshes it from the
 * server. requestSign and requestSignInfo both send a request whose response goes through
 * parseSignInfo into the shared fields, then report to the caller's SignInCallback through
 * different methods. isSignedToday resets the counters once the current date no longer matches
 * lastCheckDate, and RoleManager.notifyUserDataChanged resets the instance for bank changes.
 */
package com.telralor.game.account2;

import com.telralor.game.chongnengbase.DateUtil;
import com.telralor.game.chongnengbase.JsonFields;
import com.telralor.game.net.ApiRequest;

import org.json.JSONObject;

/**
 * 每日签到
 * <p>
 * 描述：请求每日签到
 */
public class SignInManager {
    /**
     * Created lazily by getInstance; all callers share it.
     */
    private static SignInManager instance = null;

    boolean signedToday;
    String lastCheckDate;
    String firstSignDate;
    String lastSignDate;
    int persistDays;
    int claimNeedDays;
    String signCredit;

    private SignInManager() {
        // Fields get defaults here, then reset sets lastCheckDate and the day counters.
        signedToday = false;
        lastCheckDate = "";
        firstSignDate = "";
        lastSignDate = "";
        persistDays = 0;
        claimNeedDays = 0;
        signCredit = "";

        reset();
    }

    public static SignInManager getInstance() {
        if (instance == null) {
            instance = new SignInManager();
        }

        return instance;
    }

    /**
     * Clears the today flag and the two day counters and refreshes lastCheckDate; the sign dates
     * and signCredit keep their values.
     */
    public void reset() {
        this.signedToday = false;
        this.lastCheckDate = DateUtil.formatDate("", "yyyy-MM-dd", 0);
        this.persistDays = 0;
        this.claimNeedDays = 0;
    }

    public void setSignedToday(boolean signed) {
        this.signedToday = signed;
    }

    public boolean isSignedToday() {
        // A date change since lastCheckDate clears the cached flag before it is read.
        if (isNewDay()) {
            this.reset();
        }

        return this.signedToday;
    }

    public int getPersistDays() {
        return this.persistDays;
    }

    public int getClaimNeedDays() {
        return this.claimNeedDays;
    }

    public boolean isNewDay() {
        return !(DateUtil.currentDate("yyyy-MM-dd").equals(this.lastCheckDate));
    }

    public String getSignCredit() {
        return this.signCredit;
    }

    public void requestSign(final SignInCallback callback) {
        String url = String.format("%s/user/user_sign", ApiRequest.baseUrl);
        ApiRequest request = new ApiRequest(url, 1);
        request.setCallback(new ApiRequest.ApiCallback() {
            @Override
            public boolean isActive() {
                return callback.isActive();
            }

            @Override
            public void onResult(Object key, String desc, boolean isOk) {

            }

            @Override
            public void onResult(Object key, String desc, JSONObject data, boolean isOk) {
                // The result follows isOk, since parseSignInfo always returns true; the callback
                // is called without checking isActive here.
                boolean result = isOk;
                if (isOk) {
                    result = parseSignInfo(desc, data);
                }
                callback.onSignResult(result);
            }
        });
        request.send();
    }

    public void requestSignInfo(final SignInCallback callback) {
        String url = String.format("%s/user/get_user_sign_info", ApiRequest.baseUrl);

        ApiRequest request = new ApiRequest(url, 1);
        request.setCallback(new ApiRequest.ApiCallback() {
            @Override
            public boolean isActive() {
                return callback.isActive();
            }

            @Override
            public void onResult(Object key, String desc, JSONObject data, boolean isOk) {
                boolean result = isOk;
                if (isOk) {
                    result = parseSignInfo(desc, data);
                }

                callback.onSignInfoResult(result);
            }
        });
        request.send();
    }

    private boolean parseSignInfo(String desc, JSONObject data) {
        // today_sign must be 1 to count as signed; missing counters default to 0.
        this.signedToday = JsonFields.getInt(data, "today_sign", 0) == 1;
        this.firstSignDate = JsonFields.getString(data, "first_sign");
        this.lastSignDate = JsonFields.getString(data, "last_sign");
        this.persistDays = JsonFields.getInt(data, "persist_days", 0);
        this.claimNeedDays = JsonFields.getInt(data, "claim_need_days", 0);
        this.signCredit = JsonFields.getString(data, "sign_credit");

        return true;
    }

    /**
     * requestSign answers through onSignResult and requestSignInfo through onSignInfoResult;
     * isActive is forwarded to the request's callback.
     */
    public interface SignInCallback {
        void onSignResult(boolean isOk);

        boolean isActive();

        void onSignInfoResult(boolean isOk);
    }
}
