/*
 * A SQLite helper over one account table, keyed by account name and holding a plain-text password.
 * Each of the three calls opens the helper's database and closes it before returning. Callers
 * build an upsert by calling loadByAccount and then insert or update.
 */
package com.brarolia.shb.ui.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.brarolia.shb.common.model.AccountInfo;

/**
 * The accounts signed in on this device, with their remembered passwords. Each call opens the
 * database and closes it again.
 */
public class AccountDao extends SQLiteOpenHelper {

	public AccountDao(Context context) {
		// Database version 1; onUpgrade does nothing, so a version bump would leave the schema
		// unchanged.
		super(context, "shb.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE account (account TEXT PRIMARY KEY, password TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public AccountInfo loadByAccount(String account) {
		Cursor cursor = getReadableDatabase().rawQuery("SELECT password FROM account WHERE account = ?",
				new String[] { account });
		try {
			// Returns null when no row matches; column 0 is the only column selected, the
			// password.
			return cursor.moveToFirst() ? new AccountInfo(account, cursor.getString(0)) : null;
		} finally {
			// Closes the cursor first, then the helper, since the cursor reads through the
			// helper's database.
			cursor.close();
			close();
		}
	}

	public void insert(AccountInfo info) {
		ContentValues values = new ContentValues();
		values.put("account", info.getAccount());
		values.put("password", info.getPassword());
		// Because account is the primary key, inserting an existing account fails:
		// SQLiteDatabase.insert returns -1 and this method ignores it.
		getWritableDatabase().insert("account", null, values);
		close();
	}

	public void update(AccountInfo info) {
		ContentValues values = new ContentValues();
		values.put("password", info.getPassword());
		// Changes no row when the account is absent.
		getWritableDatabase().update("account", values, "account = ?", new String[] { info.getAccount() });
		close();
	}
}
