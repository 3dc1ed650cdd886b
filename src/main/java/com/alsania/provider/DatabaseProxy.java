/*
 * Wraps an SQLiteDatabase so that queries report failure as a null cursor instead of an exception.
 * Each query first checks that the database exists and is open, then logs any exception and
 * returns null. Callers must null-check the cursor and close it themselves.
 */
package com.alsania.provider;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alsania.utils.AppLog;

public class DatabaseProxy {

    private SQLiteDatabase database;

    public DatabaseProxy(SQLiteDatabase database) {
        this.database = database;
    }

    public Cursor rawQuery(String sql, String[] selectionArgs) {
        Cursor cursor = null;
        // A null or already closed database yields a null cursor without attempting the query.
        if (database != null && database.isOpen()) {
            try {
                cursor = database.rawQuery(sql, selectionArgs);
            } catch (Exception e) {
                AppLog.logException("SQLiteDatabaseProxy", "rawQuery", e);
            }
        }
        return cursor;
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy,
                        String having, String orderBy) {
        // Delegates with distinct set to false and no limit, so both query forms share the same
        // open check and logging.
        return query(false, table, columns, selection, selectionArgs, groupBy, having, orderBy, null);
    }

    public Cursor query(boolean distinct, String table, String[] columns, String selection, String[] selectionArgs,
                        String groupBy, String having, String orderBy, String limit) {
        Cursor cursor = null;
        if (database != null && database.isOpen()) {
            try {
                cursor = database.query(distinct, table, columns, selection, selectionArgs, groupBy, having, orderBy,
                        limit);
            } catch (Exception e) {
                AppLog.logException("SQLiteDatabaseProxy", "query", e);
            }
        }
        return cursor;
    }


}
