/*
 * Sends account requests to the server through ApiRequest and reports each outcome to a
 * RegisterCallback: registration, password reset, password change and verification codes. request
 * and sendVcode build the form pairs and wrap the caller's callback in one made by createCallback.
 * That wrapper stores the server's error message in the shared errorMessage field and hands the
 * response to dispatchResult. dispatchResult picks a handler by the private type code. The
 * register handler also gathers coupons into a list kept on the instance, and a successful
 * password change updates the locally stored password.
 */
package com.telralor.game.account;

import android.content.Context;

import com.telralor.game.GameApp;
import com.telralor.game.base.ManagedComponent;
import com.telralor.game.data.security.CryptoUtil;
import com.telralor.game.chongnengbase.HashUtil;
import com.telralor.game.chongnengbase.JsonFields;
import com.telralor.game.chongnengbase.ext_basic.NamePairsList;
import com.telralor.game.net.ApiRequest;
import com.telralor.game.net.ApiRequest.ApiCallback;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterService extends ManagedComponent{

	public RegisterService(Context ctx) {
		super(ctx);
	}
	
	/**
	 * Internal codes that route a response from createCallback through dispatchResult; they are
	 * separate from the string codes 1 to 3 that sendVcode sends to the server.
	 */
	private final int typeRegister = 1;
	private final int typeFindPassword = 2;
	private final int typeModifyPassword = 3;
	private final int typeSendVcode = 4;
	
	/**
	 * Every field starts as an empty string, so request can add all of them to the pairs even when
	 * a caller leaves some unset; register and findPassword use vcode, modifyPassword uses
	 * oldPassword.
	 */
	public static class RegisterParams {
		public String userId = "";
		public String oldPassword = "";
		public String newPassword = "";
		public String vcode = "";
		public String tgId = "";
	}
	
	public static interface RegisterCallback {
		public void onRegisterResult(boolean success, String message);
		public void onFindPasswordResult(boolean success, String message);
		public void onModifyPasswordResult(boolean success, String message);
		public void onVcodeResult(boolean success, String message);
	}
	
	
	
	/**
	 * The callback keeps type, userId and params so the later response can be routed and, for a
	 * password change, the new password stored. onResult must set errorMessage before dispatching,
	 * because the failure handlers read it to build their message.
	 */
	private ApiCallback createCallback(final int type, final String userId, final RegisterParams params, final RegisterCallback callback) {
		return new ApiCallback() {
			
			@Override
			public void onResult(Object request, String url, JSONObject json, boolean isSuccess) {
				errorMessage = ApiRequest.getErrorMessage(json, url, "未知错误");
				dispatchResult(callback, type, userId, params, json, isSuccess);
			}
			
			@Override
			public boolean isActive() {
				// Returns true unconditionally, so this callback never reports itself inactive.
				return true;
			}
		};
	}
	
	public void register(RegisterParams params, RegisterCallback callback) {
		this.request(params, this.typeRegister, callback);
	}
	
	public void findPassword(RegisterParams params, RegisterCallback callback) {
		this.request(params, this.typeFindPassword, callback);
	}
	
	public void modifyPassword(RegisterParams params, RegisterCallback callback) {
		this.request(params, this.typeModifyPassword, callback);
	}
	
	/**
	 * Any type other than register or findPassword takes the modify-password URL and request flag
	 * 1; the other two use flag 0. The userid and phone pairs both carry the raw userId, while
	 * accid carries its hash.
	 */
	public void request(RegisterParams params, int type, RegisterCallback callback) {
		String url;
		boolean isPost;
		if( type == this.typeRegister ) {
			url = ApiRequest.baseUrl + "/user/regist";
			isPost = false;
		}
		else if( type == this.typeFindPassword) {
			url = ApiRequest.baseUrl + "/user/find_login_password";
			isPost = false;
		}
		else {
			url = ApiRequest.baseUrl + "/user/modify_login_password";
			isPost = true;
		}
		// 用户账号的哈希值
		String hashedId = HashUtil.hash(params.userId);
		
		// newPassword is encoded once here. The modify branch sends it as new_password with an
		// encoded old_password, and the other branches send it as password next to vcode.
		String password = CryptoUtil.encode(params.newPassword);

		NamePairsList pairs = new NamePairsList();
		pairs.add("userid", params.userId);
		pairs.add("accid", hashedId);
		pairs.add("phone", params.userId);
		pairs.add("tg_id", params.tgId);

		if( type != this.typeModifyPassword ) {
			pairs.add("vcode", params.vcode);
			pairs.add("password", password);
		}
		else {
			pairs.add("new_password", password);
			pairs.add("old_password", CryptoUtil.encode(params.oldPassword));
		}
		
		// The callback gets the hashed id, not the raw one, so handleModifyPasswordResult updates
		// the stored account under that hash.
		final ApiCallback answerCallback = createCallback(type, hashedId, params, callback);
		
		// Cleared before each send. Because it is one field per instance, it holds the message
		// from whichever response arrived last.
		errorMessage = "";
		new ApiRequest(url, isPost ? 1 : 0).post(pairs, answerCallback);
	}
	
	public void sendRegisterVcode(String userId, RegisterCallback callback) {
		this.sendVcode(userId, "1", callback);
	}
	
	public void sendFindPasswordVcode(String userId, RegisterCallback callback) {
		this.sendVcode(userId, "2", callback);
	}
	
	public void sendModifyPasswordVcode(String userId, RegisterCallback callback) {
		this.sendVcode(userId, "3", callback);
	}
	
	/**
	 * type is the server's code: 1 for register, 2 for find password, 3 for modify password, as
	 * the three public wrappers pass it. The sign hashes userId, type and a fixed suffix in that
	 * order, so changing any of them changes the sign. The callback gets the raw userId and null
	 * params; handleVcodeResult uses neither.
	 */
	private void sendVcode(String userId, String type, RegisterCallback callback) {
		String url = ApiRequest.baseUrl + "/user/send_vcode";
		NamePairsList pairs = new NamePairsList();
		
		pairs.add("phone", userId);
		pairs.add("type", type);
		pairs.add("sign", HashUtil.hash(String.format("%s%sYOUR_SIGN_SALT", userId, type)));
		
		final ApiCallback answerCallback = createCallback(this.typeSendVcode, userId, null, callback);
		errorMessage = "";
		new ApiRequest(url, 0).post(pairs, answerCallback);
	}
	
	private String errorMessage = "";
	
	/**
	 * Routes on the internal type code; a code matching none of the four does nothing, and the
	 * caller's callback is then not invoked.
	 */
	protected void dispatchResult(RegisterCallback callback, int type, String userId, RegisterParams params, JSONObject json, boolean isSuccess) {
		if( type == this.typeRegister ) {
			this.handleRegisterResult(callback, isSuccess, json);
		}
		else if( type == this.typeFindPassword ) {
			this.handleFindPasswordResult(callback, isSuccess, json);
		}
		else if( type == this.typeModifyPassword ) {
			this.handleModifyPasswordResult(callback, userId, params, isSuccess, json);
		}
		else if( type == this.typeSendVcode ) {
			this.handleVcodeResult(callback, isSuccess, json);		
		}
	}
	
	public static class Coupon {
		public int type;
		public String title;
		public String useCondition;
	}
	
	/**
	 * Stays null until a successful registration response holds at least one coupon; later
	 * successes append to the same list without clearing it.
	 */
	ArrayList<Coupon> coupons = null;
	public ArrayList<Coupon> getCoupons() {
		return coupons;
	}
	
	private void handleRegisterResult(RegisterCallback callback, boolean isSuccess, JSONObject json) {
		if( isSuccess ) {
			try {
				// json.get throws JSONException when coupon is missing; that is caught and logged,
				// and registration is still reported as successful. An exception partway through
				// the array keeps the coupons added before it.
				JSONArray couponArray = (JSONArray) json.get("coupon");
				if( couponArray != null ) {
					if( couponArray.length() > 0 ) {
						for(int i = 0; i < couponArray.length(); i++) {
							JSONObject couponJson = couponArray.getJSONObject(i);
							if(coupons == null)
								coupons = new ArrayList<Coupon>();
							
							Coupon info = new Coupon();
							info.type = JsonFields.getInt(couponJson, "type");
							info.title = JsonFields.getString(couponJson, "title");
							info.useCondition = JsonFields.getString(couponJson, "use_condition");
							
							coupons.add(info);
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			callback.onRegisterResult(true, "注册成功");
		}
		else {
			String err = this.errorMessage;
			// The failure handlers fall back to their fixed text only when errorMessage is empty,
			// so any server message takes precedence.
			callback.onRegisterResult(false, err.length() == 0 ? "注册失败" : err);
		}
	}
	
	private void handleModifyPasswordResult(RegisterCallback callback, String userId, RegisterParams params, boolean isSuccess, JSONObject json) {
		if( isSuccess ) {
			// Re-encodes the new password the same way request did and saves it for the hashed
			// account id, so the local store matches what was sent.
			String pass = CryptoUtil.encode(params.newPassword);
			GameApp.getAccountStore().updatePassword(userId, pass);
			callback.onModifyPasswordResult(true, "修改成功");
		}
		else {
			String err = this.errorMessage;
			callback.onModifyPasswordResult(false, err.length() == 0 ? "修改失败" : err);
		}
	}
	
	private void handleFindPasswordResult(RegisterCallback callback, boolean isSuccess, JSONObject json) {
		if( isSuccess ) {
			callback.onFindPasswordResult(true, "设置成功");
		}
		else {
			String err = this.errorMessage;
			callback.onFindPasswordResult(false, err.length() == 0 ? "设置失败" : err);
		}
	}
	
	private void handleVcodeResult(RegisterCallback callback, boolean isSuccess, JSONObject json) {
		if( isSuccess ) {
			callback.onVcodeResult(true, "");
		}
		else {
			String err = this.errorMessage;
			callback.onVcodeResult(false, err.length() == 0 ? "获取验证码失败" : err);
		}
	}
}
