/*
 * Holds the current user's bank cards fetched from the server and reports each fetch to one
 * listener. load() sends a request whose callback goes to handleResponse(), which parses the
 * "items" array into BankCard objects via parseCards() and then passes the combined outcome to the
 * listener. Every parsed response replaces the card list, and getBankCards() and getDefaultCard()
 * read that same list.
 */
package com.telralor.game.account2;

import android.content.Context;

import com.telralor.game.chongnengbase.JsonFields;
import com.telralor.game.net.ApiRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BankCardManager {

	public interface BankListener {
		void onResult(boolean success);
	}

	/**
	 * Set from the request outcome before parsing, so it can be true even when parseCards() then
	 * reports failure.
	 */
	boolean hasLoaded = false;
	ArrayList<BankCard> bankCards = new ArrayList<BankCard>();
	private Context context = null;
	private BankListener listener;

	public static class BankCard {
		public int userBankId;
		public int bankId;
		public boolean isDefault = false; // 是否默认
		public String bankName = ""; // 银行名称
		public String realName = "";
		public String cardNo = "";
		public String bankImg = "";

		public BankCard() {
		}

		/**
		 * Joins the numeric bank id and the full card number with no separator, e.g. bankId 3 and
		 * cardNo "6222" give "36222".
		 */
		public String getDisplayCardNo() {
			return bankId + cardNo;
		}

		public void parse(JSONObject obj) {
			this.userBankId = JsonFields.getInt(obj, "user_bank_id");
			this.bankId = JsonFields.getInt(obj, "bank_id");
			this.cardNo = JsonFields.getString(obj, "card_no");
			this.bankName = JsonFields.getString(obj, "bank_name");
			this.bankImg = JsonFields.getString(obj, "bank_img");
			this.realName = JsonFields.getString(obj, "real_name");
			// Any nonzero is_default value counts as default.
			this.isDefault = (JsonFields.getInt(obj, "is_default") == 0) ? false : true;
		}

		// 只保留前6位和后4位, 中间用*遮盖
		public String getMaskedCardNo() {
			String cardNo = this.cardNo;
			// Numbers of 12 characters or fewer are returned as they are. For a 16-character
			// number, n is 6, giving the first 6 characters, six '*' and the last 4.
			if (cardNo.length() > 12) {
				String bankId = cardNo.substring(0, 6);
				String tail = cardNo.substring(cardNo.length() - 4);
				StringBuilder sb = new StringBuilder();
				for (int i = 0, n = cardNo.length() - 10; i < n; i++) {
					sb.append('*');
				}
				cardNo = bankId + sb + tail;
			}
			return cardNo;
		}
	}

	public BankCardManager(Context context, BankListener listener) {
		this.context = context;
		this.listener = listener;
	}

	public void init(Context context, BankListener listener) {
		this.context = context;
		this.listener = listener;
	}

	/**
	 * Requests the card list; the listener hears the result.
	 */
	public void load() {
		String url = String.format("%s/bank/get_user_bank_list", ApiRequest.baseUrl);
		ApiRequest req = new ApiRequest(url, 1);
		req.setCallback(new ApiRequest.ApiCallback() {

			@Override
			public boolean isActive() {
				return true;
			}

			@Override
			public void onResult(Object obj, String url, JSONObject json, boolean isSuccess) {
				handleResponse(url, json, isSuccess);
			}
		});
		req.send();
	}

	public void handleResponse(String url, JSONObject json, boolean isSuccess) {
		// With no listener the response is dropped, and hasLoaded and the card list stay as they
		// were.
		if (this.listener == null) {
			return;
		}

		this.hasLoaded = isSuccess;
		if (isSuccess) {
			isSuccess = parseCards(url, json);
		}

		this.listener.onResult(isSuccess);
	}

	boolean parseCards(String url, JSONObject json) {
		boolean isSuccess = false;
		// Cleared first, so a missing or empty "items" array leaves no cards and returns false.
		this.bankCards.clear();

		try {
			// getJSONArray throws when "items" is absent or not an array, which lands in the catch
			// below and yields false.
			JSONArray jsonCards = json.getJSONArray("items");
			if (jsonCards != null && jsonCards.length() > 0) {
				int count = jsonCards.length();
				for (int i = 0; i < count; ++i) {
					JSONObject jsonCard = jsonCards.getJSONObject(i);
					BankCard card = new BankCard();
					card.parse(jsonCard);
					this.bankCards.add(card);
				}
				isSuccess = true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return isSuccess;
	}

	boolean isLoaded() {
		return this.hasLoaded;
	}

	public ArrayList<BankCard> getBankCards() {
		return this.bankCards;
	}

	/**
	 * Returns the first card marked default, else the first card in the list, else null when the
	 * list is empty.
	 */
	public BankCard getDefaultCard() {
		if (this.bankCards != null) {
			int count = bankCards.size();
			for (int i = 0; i < count; ++i) {
				BankCard card = this.bankCards.get(i);
				if (card.isDefault) {
					return card;
				}
			}

			if (count > 0) {
				return bankCards.get(0);
			}
		}

		return null;
	}
}
