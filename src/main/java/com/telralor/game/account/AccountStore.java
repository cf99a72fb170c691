package com.telralor.game.account;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * The accounts saved on this device (table login_accountinfo), keyed by the hashed account id.
 */
public class AccountStore extends OrmLiteSqliteOpenHelper {

	public AccountStore(Context context) {
		// The schema is version 1. Raising it runs onUpgrade, which leaves the tables as they are.
		super(context, "accounts.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource source) {
		try {
			TableUtils.createTable(source, AccountInfo.class);
		} catch (SQLException e) {
			// The exception is rethrown unchecked because onCreate cannot declare SQLException.
			throw new IllegalStateException(e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource source, int oldVersion, int newVersion) {
	}

	/** Stores the new encrypted password of a saved account; an unknown account is left alone. */
	public void updatePassword(String hashedId, String encPwd) {
		try {
			Dao<AccountInfo, String> dao = getDao(AccountInfo.class);
			// The row is looked up by its id, the hashed account id. No matching row means nothing
			// is written.
			AccountInfo info = dao.queryForId(hashedId);
			if (info != null) {
				info.setPassword(encPwd);
				dao.update(info);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
