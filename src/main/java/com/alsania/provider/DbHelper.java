/*
 * Opens the local SQLite database showself.db and creates its six tables the first time the file
 * is made. SQLite's loose typing applies to every column, and several ids, counts and flags in
 * action are stored as text. Upgrades keep no data: onUpgrade drops every table and builds the
 * same schema again.
 */
package com.alsania.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The tables FoxMessageDao keeps: fox (notice) messages and their actions, the VIP privileges a
 * user holds (vipinfo) and has used (vipnuminfo), the prop guides and the quick chat replies.
 */
public class DbHelper extends SQLiteOpenHelper {
	private static final String NAME = "showself.db";
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade on the next open, which deletes every row
	 * in all six tables.
	 */
	private static final int VERSION = 1;

	public DbHelper(Context context) {
		super(context, NAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table if not exists foxmessage (_id integer primary key autoincrement, uid integer,"
				+ " foxid integer, foximage text)");
		db.execSQL("create table if not exists action (_id integer primary key autoincrement, uid integer,"
				+ " foxid integer, action_type text, action_sub_type text, content text, first_button text,"
				+ " fuid text, avatar text, nickname text, act_id text, act_title text, act_rule text,"
				+ " act_status text, pid text, bigurl text, praise_num text, comment_num text, is_prise text,"
				+ " gender text)");
		db.execSQL("create table if not exists vipinfo (_id integer primary key autoincrement, uid integer,"
				+ " type text, num integer)");
		db.execSQL("create table if not exists vipnuminfo (_id integer primary key autoincrement, auid text,"
				+ " buid text, type text, num integer, syntype text)");
		db.execSQL("create table if not exists propguide (_id integer primary key autoincrement, uid integer,"
				+ " content text)");
		// Without autoincrement, SQLite may give the id of a deleted row to a later insert that
		// supplies no id.
		db.execSQL("create table if not exists chatreplay (id integer primary key, type integer, subtype integer,"
				+ " gender integer, key text, content text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("drop table if exists foxmessage");
		db.execSQL("drop table if exists action");
		db.execSQL("drop table if exists vipinfo");
		db.execSQL("drop table if exists vipnuminfo");
		db.execSQL("drop table if exists propguide");
		db.execSQL("drop table if exists chatreplay");
		// The drops above must come first, because onCreate's "if not exists" would otherwise keep
		// the old tables with their old columns.
		onCreate(db);
	}
}
