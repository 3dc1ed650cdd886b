/*
 * Opens family_message.db, a database separate from showself.db, and creates its single R_message
 * table when the file is first made.
 */
package com.alsania.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The family (group) chat messages kept on the device: table R_message, one row a message,
 * _id its local id and _seq the server's id for it.
 */
public class MessageDatabase extends SQLiteOpenHelper {
	private static final String NAME = "family_message.db";
	/**
	 * Raising this version drops R_message and every stored family message, then recreates the
	 * table empty.
	 */
	private static final int VERSION = 1;

	public MessageDatabase(Context context) {
		super(context, NAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Only latitude holds a real number, and _seq keeps the server id as text rather than as
		// an integer.
		db.execSQL("create table if not exists R_message (_id integer primary key autoincrement, type integer,"
				+ " state integer, message text, url text, familyid integer, uid integer, dateline integer,"
				+ " avatar text, audioduration integer, thumburl text, username text, loginuserid integer,"
				+ " latitude real, _seq text, sysdateline integer)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("drop table if exists R_message");
		onCreate(db);
	}
}
