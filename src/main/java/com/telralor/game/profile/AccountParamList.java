/*
 * Holds titled sections of account items parsed from the "account_param" object of a JSON reply.
 * load rebuilds every section and its items in JSON order. findByTitle and getSection then look
 * sections up by title or by position.
 */
package com.telralor.game.profile;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AccountParamList {

    /**
     * As a non-static inner class it needs an enclosing AccountParamList, and load creates every
     * instance. optString fills the fields, giving "" rather than null for a missing key.
     */
    public class AccountItem {
        public String title;
        public String userValue;
        public String secCardUrlPicture;
        public String idCardUrlPicture;
        public String idCardFmUrlPicture;
    }

    public class AccountSection {
        private String title;
        private List<AccountItem> items = new ArrayList<AccountItem>();

        public void setTitle(String title) {
            this.title = title;
        }

        public String getTitle() {
            return this.title;
        }
        /**
         * Returns the live list, so changes made by a caller show up in the section itself.
         */
        public List<AccountItem> getItems() {
            return this.items;
        }
    }


    private List<AccountSection> sections = new ArrayList<AccountSection>();

    public void load(JSONObject json) {
        // Clearing first means old sections disappear even when the new JSON has no
        // "account_param".
        this.sections.clear();

        // opt returns null for a missing key, and the method then ends with no sections. A value
        // that is not an object makes the cast throw ClassCastException.
        JSONObject accountParam = (JSONObject) json.opt("account_param");
        if (accountParam == null) {
            return;
        }
        JSONArray jsonArraySection = accountParam.optJSONArray("section");
        // The null check in the loop condition turns a missing "section" array into zero
        // iterations.
        for (int i = 0; jsonArraySection != null && i < jsonArraySection.length(); ++i) {
            AccountSection sec = new AccountSection();
            JSONObject jsonSec = jsonArraySection.optJSONObject(i);
            sec.title = jsonSec.optString("title");

            JSONArray jsonItems = jsonSec.optJSONArray("items");
            for (int k = 0; jsonItems != null && k < jsonItems.length(); ++k) {
                JSONObject jsonItem = jsonItems.optJSONObject(k);
                AccountItem item = new AccountItem();
                item.title = jsonItem.optString("title");
                item.userValue = jsonItem.optString("user_value");

                item.secCardUrlPicture = jsonItem.optString("sec_card_url_picture");
                item.idCardUrlPicture = jsonItem.optString("id_card_url_picture");
                item.idCardFmUrlPicture = jsonItem.optString("id_card_fm_url_picture");

                sec.items.add(item);
            }
            this.sections.add(sec);
        }
    }

    public AccountSection findByTitle(String title) {
        for (int i = 0; i < this.sections.size(); ++i) {
            AccountSection sec = this.sections.get(i);
            // Titles set by load are never null, because optString returns "" for a missing key.
            // When titles repeat, the first matching section wins.
            if (sec.getTitle().equals(title)) {
                return sec;
            }
        }
        return null;
    }
    
    public AccountSection getSection(int index) {
        // An index out of range returns null instead of throwing.
        if ((index >= 0) && (index < this.sections.size())) {
            return this.sections.get(index);
        } else {
            return null;
        }
    }
    
    public int getSectionCount() {
        return this.sections.size();
    }
}
