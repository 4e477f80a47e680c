/*
 * Keeps download records of articles' audio in its own SQLite database through a single shared
 * SQLiteOpenHelper built on the application context. The records table keys each row by article id
 * and type. getRecord turns the stored visible flag back into an AudioDownloadRecord, update
 * inserts or replaces the row for the record's key, and delete removes it.
 */
package com.alnedex.hmreader.common.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.alnedex.hmreader.app.bean.AudioDownloadRecord;
import com.iflytek.lab.IflyApplication;

/**
 * The download records of articles' audio, by article id and type, kept in "audio_records.db".
 */
public class AudioRecordManager extends SQLiteOpenHelper {

    private static AudioRecordManager instance;

    private AudioRecordManager(Context context) {
        // Version 1: onCreate builds the table on first open, and onUpgrade does nothing, so
        // raising the version alone leaves the schema as it is.
        super(context, "audio_records.db", null, 1);
    }

    public static synchronized AudioRecordManager getInstance() {
        if (instance == null) {
            instance = new AudioRecordManager(IflyApplication.getContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The composite primary key makes each article id and type pair unique, which lets
        // update's CONFLICT_REPLACE overwrite a row instead of adding a second one.
        db.execSQL("CREATE TABLE records (articleId TEXT, articleType TEXT, visible INTEGER, PRIMARY KEY (articleId, articleType))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * The record, or null when the article's audio has none.
     */
    public AudioDownloadRecord getRecord(String articleId, String articleType) {
        Cursor cursor = getReadableDatabase().query("records", new String[]{"visible"},
                "articleId=? AND articleType=?", new String[]{articleId, articleType}, null, null, null);
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            AudioDownloadRecord record = new AudioDownloadRecord(articleId, articleType);
            // Visibility is stored as 1 or 0; any stored value other than 1 reads back as hidden.
            record.setVisibility(cursor.getInt(0) == 1);
            return record;
        } finally {
            cursor.close();
        }
    }

    public void update(AudioDownloadRecord record) {
        ContentValues values = new ContentValues();
        values.put("articleId", record.getArticleId());
        values.put("articleType", record.getArticleType());
        values.put("visible", record.getVisibility() ? 1 : 0);
        // A new pair adds a row; an existing pair has its row replaced with the new visible flag.
        getWritableDatabase().insertWithOnConflict("records", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void delete(AudioDownloadRecord record) {
        // Deleting a pair with no row changes nothing.
        getWritableDatabase().delete("records", "articleId=? AND articleType=?",
                new String[]{record.getArticleId(), record.getArticleType()});
    }
}
