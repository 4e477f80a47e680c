package com.alnedex.hmreader.a;

import android.content.Context;

import com.alnedex.hmreader.app.bean.DaoMaster;

import org.greenrobot.greendao.database.Database;

/**
 * Opens the app's greenDAO database. Unlike DaoMaster.DevOpenHelper it never drops tables on an
 * upgrade: it only creates the tables that are missing, so stored catalogs, bookmarks and anchors
 * stay.
 */
public class DatabaseHelper extends DaoMaster.OpenHelper {

    public DatabaseHelper(Context context, String name) {
        super(context, name);
    }

    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        // The true flag adds IF NOT EXISTS, so tables already present keep their rows and only
        // missing ones are made.
        DaoMaster.createAllTables(db, true);
    }
}
