/*
 * Keeps the chat contact list in a local SQLite table through a private SQLiteOpenHelper.
 * saveContactList empties the table and writes each contact inside one transaction, and
 * getContactList reads every row back into a map keyed by user name. Both methods open the
 * database from the shared helper and close it when they finish, so each call reopens the file.
 */
package com.zenlevio.patient.chat.chatui.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zenlevio.patient.chat.chatui.domain.User;

import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * The chat contact list on disk: one row per contact in table "users".
 */
public class UserDao {
	private static final String DB_NAME = "chat_contacts.db";
	private static final String TABLE = "users";
	private final DbHelper helper;

	public UserDao(Context context) {
		// The application context is used so the helper does not hold on to whatever Activity or
		// Service created the DAO.
		helper = new DbHelper(context.getApplicationContext());
	}

	/** Replaces the stored list with the given contacts. */
	public void saveContactList(List<User> contactList) {
		SQLiteDatabase db = helper.getWritableDatabase();
		db.beginTransaction();
		try {
			// Deleting first makes the save a full replacement, and because the delete shares the
			// transaction, a failure part-way rolls back and leaves the old list in place.
			db.execSQL("DELETE FROM " + TABLE);
			for (User user : contactList) {
				// The user name is the table's primary key, so contacts without one are dropped.
				if (user.getUsername() == null) {
					continue;
				}
				// INSERT OR REPLACE means a user name that appears twice in the list keeps its
				// later entry.
				db.execSQL("INSERT OR REPLACE INTO " + TABLE + " (username, nick, unread) VALUES (?, ?, ?)",
						new Object[] { user.getUsername(), user.getNick(), user.getUnreadMsgCount() });
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			helper.close();
		}
	}

	/** The stored contacts by user name. */
	public Map<String, User> getContactList() {
		Map<String, User> users = new Hashtable<String, User>();
		Cursor cursor = helper.getReadableDatabase().rawQuery(
				"SELECT username, nick, unread FROM " + TABLE, null);
		try {
			while (cursor.moveToNext()) {
				User user = new User();
				user.setUsername(cursor.getString(0));
				user.setNick(cursor.getString(1));
				user.setUnreadMsgCount(cursor.getInt(2));
				users.put(user.getUsername(), user);
			}
		} finally {
			cursor.close();
			helper.close();
		}
		return users;
	}

	private static class DbHelper extends SQLiteOpenHelper {
		DbHelper(Context context) {
			super(context, DB_NAME, null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + TABLE
					+ " (username TEXT PRIMARY KEY, nick TEXT, unread INTEGER NOT NULL DEFAULT 0)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
