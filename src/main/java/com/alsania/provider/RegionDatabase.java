/*
 * Supplies the region database as a lazily created singleton. Building an instance copies the
 * bundled "china_Province_city_zone.db" asset over the file at the app's database path, before
 * SQLiteOpenHelper opens it. Queries therefore read the asset's contents. Version 2 with an empty
 * onUpgrade leaves the copied schema untouched.
 */
package com.alsania.provider;

import android.database.sqlite.SQLiteDatabase;

import com.alsania.ui.ShowSelfApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class RegionDatabase extends BaseDatabaseHelper {

	private static RegionDatabase instance = null;

	public RegionDatabase() {
		super(ShowSelfApp.getInstance(),
				"china_Province_city_zone.db", null,
				2);
		try {
			InputStream is = ShowSelfApp.getInstance().getAssets().open("china_Province_city_zone.db");
			File file = ShowSelfApp.getInstance().getDatabasePath("china_Province_city_zone.db");
			File path = file.getParentFile();
			// mkdir creates only the last directory level.
			if(!path.exists()){
				path.mkdir();
			}
			if(!file.exists()){
				file.createNewFile();
			}
			// FileOutputStream truncates the file, so each new instance replaces any existing
			// database with the asset copy.
			copyStream(is, file);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public static void copyStream(InputStream is,File file) {
        try{
        	OutputStream os = new FileOutputStream(file);
            int bytesRead = 0;
            byte[] buffer = new byte[8192];
            // read returns -1 at end of stream; writing only bytesRead keeps the final partial
            // chunk from being padded.
            while((bytesRead = is.read(buffer, 0, 8192)) != -1){
                os.write(buffer, 0, bytesRead);
            }
            os.close();
            is.close();
        }catch(Exception e){
        	e.printStackTrace();
        }
    }

	/**
	 * Synchronized so two threads cannot both see null and build two instances, which would copy
	 * the asset twice.
	 */
	public synchronized static RegionDatabase getInstance() {
		if (instance == null) {
			instance = new RegionDatabase();
		}

		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The parent onCreate is empty; the tables come from the copied file.
		super.onCreate(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
