package com.alnedex.hmreader.common.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.iflytek.lab.IflyApplication;

/**
 * The local store of the books (each as JSON, with its shelf flag and last change), of the
 * books' audio chapters and of the chapters each user bought.
 */
class StoreDatabase extends SQLiteOpenHelper {

    /**
     * One helper per process. get() hands out the writable database for reads as well.
     */
    private static StoreDatabase instance;

    private StoreDatabase(Context context) {
        super(context, "store.db", null, 1);
    }

    static synchronized SQLiteDatabase get() {
        if (instance == null) {
            instance = new StoreDatabase(IflyApplication.getContext());
        }
        return instance.getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // "visible" is 1 on the shelf and 0 when hidden. "updated" is the save time in
        // milliseconds and orders the shelf.
        db.execSQL("CREATE TABLE books (bookId TEXT PRIMARY KEY, visible INTEGER, updated INTEGER, json TEXT)");
        db.execSQL("CREATE TABLE audio_chapters (bookId TEXT, chapterId INTEGER, json TEXT, PRIMARY KEY (bookId, chapterId))");
        // The three-column key makes a purchase unique per user, book and chapter, which
        // addRecord's IGNORE depends on.
        db.execSQL("CREATE TABLE purchases (userId TEXT, bookId TEXT, chapterId INTEGER, PRIMARY KEY (userId, bookId, chapterId))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
