/*
 * Maps one row of the login_accountinfo table through ORMLite, with accountId as the primary key
 * and password, user header and nickname as plain columns. Each field sets useGetSet = true, so
 * ORMLite reads and writes it through the getter and setter below rather than directly. Those
 * accessors must therefore keep their names and stay in step with the fields.
 */
package com.telralor.game.account;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 账号信息
 */
@DatabaseTable(tableName = "login_accountinfo")
public class AccountInfo {
	
	/**
	 * The annotations take their column names from these constants, so queries built from the same
	 * constants always match the table.
	 */
	public static final String COLUMN_ACCOUNT_ID = "accountid";
	/**
	 * id = true makes accountId the primary key, so ORMLite looks rows up and updates them by this
	 * value.
	 */
	@DatabaseField(id = true, useGetSet = true, columnName = AccountInfo.COLUMN_ACCOUNT_ID)
	private String accountId;
	
	public static final String COLUMN_PASSWORD = "password";
	@DatabaseField(useGetSet = true, columnName = AccountInfo.COLUMN_PASSWORD)
	private String password;
	
	public static final String COLUMN_USER_HEADER = "userheader";
	@DatabaseField(useGetSet = true, columnName = AccountInfo.COLUMN_USER_HEADER)
	private String userHeader;
	
	public static final String COLUMN_NICKNAME = "nickname";
	@DatabaseField(useGetSet = true, columnName = AccountInfo.COLUMN_NICKNAME)
	private String nickname;
	
	
	public String getAccountId() {
		return this.accountId;
	}
	
	public String getPassword() {
		return this.password;
	}
	
	public String getUserHeader() {
		return this.userHeader;
	}
	
	public String getNickname() {
		return this.nickname;
	}
	
	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}
	
	public void setPassword(String password) {
		this.password = password;
	}
	
	public void setUserHeader(String userHeader) {
		this.userHeader = userHeader;
	}
	
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
}
