/*
 * Writes resource items into the show_res table through a helper built on the application context.
 * saveResources puts a batch into one transaction, with each row inserted by saveResource. Both
 * methods are synchronized on the store, so batches from different threads on one store do not
 * interleave.
 */
package com.alsania.show.resdb;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.alsania.show.bean.ResourceItem;
import com.alsania.ui.ShowSelfApp;

import java.util.ArrayList;

public class ShowResourceStore {
    private ShowResourceDbHelper dbHelper;

    public ShowResourceStore() {
        dbHelper = new ShowResourceDbHelper(ShowSelfApp.getInstance().getApplicationContext());
    }

    /**
     * 保存资源
     */
    public synchronized void saveResource(ResourceItem resourceItem) {
        // SQLiteOpenHelper hands back its cached connection, so inside saveResources this is the
        // same database that holds the open transaction.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("id", resourceItem.id);
        values.put("type", resourceItem.type);
        values.put("subtype", resourceItem.subtype);
        values.put("gender", resourceItem.gender);
        values.put("key", resourceItem.key);
        values.put("content", resourceItem.content);
        // Each call adds a new row with its own autoincrement _id, so saving the same item twice
        // stores it twice; the insert result is not checked.
        db.insert("show_res", null, values);
    }

    public synchronized void saveResources(ArrayList<ResourceItem> resourceItems) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        for (ResourceItem item : resourceItems) {
            // Java monitors are reentrant, so this synchronized call from a synchronized method
            // does not block.
            saveResource(item);
        }
        db.setTransactionSuccessful();
        db.endTransaction();
        // The database is closed after each batch, and the next getWritableDatabase call opens it
        // again.
        db.close();
    }
}
