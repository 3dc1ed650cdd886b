/*
 * Opens show_res.db at schema version 2 and creates its one table, show_res; on upgrade the table
 * is dropped and rebuilt, so stored rows are lost.
 */
package com.alsania.show.resdb;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.alsania.utils.AppLog;

/**
 * 资源表
 */
public class ShowResourceDbHelper extends SQLiteOpenHelper {
    /**
     * Passed to SQLiteOpenHelper; a database stored at a lower version leads to onUpgrade.
     */
    private static int version = 2;

    public ShowResourceDbHelper(Context context) {
        super(context, "show_res.db", null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String sql = "CREATE TABLE show_res (_id INTEGER PRIMARY KEY AUTOINCREMENT,id INTEGER,type INTEGER,subtype INTEGER,gender INTEGER,key INTEGER,content VARCHAR(200))";
        AppLog.logError("syncRes", sql);
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion == version) {
            return;
        }
        // The table is rebuilt rather than migrated, so cached resources must be saved again after
        // an upgrade.
        db.execSQL("DROP TABLE IF EXISTS show_res");
        onCreate(db);
    }
}
