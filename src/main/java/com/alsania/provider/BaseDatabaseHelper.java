/*
 * Gives callers a DatabaseProxy instead of a raw SQLiteDatabase. The public getReadableDatabase
 * and getWritableDatabase overrides return null, so the only working path is
 * getReadableDatabaseProxy, which calls the superclass methods directly. It returns null whenever
 * no database could be opened. onCreate and onUpgrade do nothing here, so subclasses supply any
 * schema work.
 */
package com.alsania.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.alsania.utils.AppLog;

/**
 * 一切和数据库相关的类都要继承这个类
 */

public class BaseDatabaseHelper extends SQLiteOpenHelper {

    public BaseDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    private void closeDatabase(SQLiteDatabase database) {
        if (database != null) {
            database.close();
        }
    }

    /**
     * Returns null without opening anything; any code that calls this on a subclass gets null and
     * must null-check.
     */
    @Override
    @Deprecated
    public synchronized SQLiteDatabase getReadableDatabase() {
        return null; // 改用getReadableDatabaseProxy
    }

    @Override
    @Deprecated
    public synchronized SQLiteDatabase getWritableDatabase() {
        return null; // 改用getReadableDatabaseProxy
    }

    /** 获取数据库代理：先取可读数据库，取不到时再取可写数据库
     */
    public synchronized DatabaseProxy getReadableDatabaseProxy() {
        SQLiteDatabase database = null;
        DatabaseProxy databaseProxy = null;
        try {
            // Calls super because this class's own overrides return null; the writable attempt
            // runs only if the readable one yields null.
            database = super.getReadableDatabase();
            if (database == null) {
                database = super.getWritableDatabase();
            }
        } catch (IllegalStateException e) {
            AppLog.logException("BaseDatabaseHelper", "getReadableDatabaseProxy", e);
            database = null; // 出现IllegalStateException时返回NULL
        } catch (SQLiteException e) {
            AppLog.logException("BaseDatabaseHelper", "getReadableDatabaseProxy", e);
            closeDatabase(database);
        } catch (NullPointerException e) {
            AppLog.logException("BaseDatabaseHelper", "getReadableDatabaseProxy", e);
            closeDatabase(database);
        }
        // Wraps only an opened database, so a null return tells callers that every open attempt
        // failed.
        if (database != null) {
            databaseProxy = new DatabaseProxy(database);
        }

        return databaseProxy;
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
    }

}
