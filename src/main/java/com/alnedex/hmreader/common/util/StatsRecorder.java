package com.alnedex.hmreader.common.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.iflytek.lab.IflyApplication;

/**
 * The listening statistics of the playback services (who listened, to what, with which voice and
 * speed, and for how long in all), kept in the preferences file "listen_stats".
 */
public class StatsRecorder {

    private static StatsRecorder instance;
    private final SharedPreferences prefs;

    private StatsRecorder(Context context) {
        prefs = context.getSharedPreferences("listen_stats", Context.MODE_PRIVATE);
    }

    /**
     * Created on first use from the application context, which must exist by then; synchronized so
     * that every thread gets the same instance.
     */
    public static synchronized StatsRecorder getInstance() {
        if (instance == null) {
            instance = new StatsRecorder(IflyApplication.getContext());
        }
        return instance;
    }

    public void putString(String key, String value) {
        // apply writes to disk in the background; getLong sees the new value at once.
        prefs.edit().putString(key, value).apply();
    }

    public void putLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    public long getLong(String key) {
        // A key never written reads as 0.
        return prefs.getLong(key, 0L);
    }
}
