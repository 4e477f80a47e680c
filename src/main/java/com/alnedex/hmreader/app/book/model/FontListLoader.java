/*
 * Loads the font list from the network or from "font.json" in the external cache's "http"
 * directory, choosing by the file's age. If the file is missing or older than 15 minutes and the
 * device is online, the list is fetched; otherwise the local file is read. saveFontCache follows
 * the same 15-minute rule, so the file refreshes only when a caller passes fetched content to it.
 */
package com.alnedex.hmreader.app.book.model;

import android.content.Context;

import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.net.LocalFileManager;
import com.iflytek.lab.net.Request;
import com.iflytek.lab.net.RequestManager;
import com.iflytek.lab.util.FileUtils;
import com.iflytek.lab.util.IflyHelper;
import com.alnedex.hmreader.app.bean.Font;
import com.alnedex.hmreader.common.base.HMApp;
import com.alnedex.hmreader.common.config.ApiUrls;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class FontListLoader {

    public void loadFonts(Context context, ActionCallback<List<Font>> callback) {
        // File.lastModified returns 0 for a missing file, so its age is always over 15 minutes.
        // When offline, the local file is read even if it is missing.
        long modified = new File(getFontCachePath()).lastModified();
        if (System.currentTimeMillis() - modified > 15 * 60 * 1000 && IflyHelper.isConnectNetwork(context)) {
            fetchFontsFromNetwork(callback);
        } else {
            loadFontsFromCache(callback);
        }
    }

    private void fetchFontsFromNetwork(ActionCallback<List<Font>> callback) {
        RequestManager.getInstance().enqueue(Request.newInstance().get().url(ApiUrls.getFontsUrl()).dataNode("fonts").cache(60 * 60).callback(callback));
    }

    private void loadFontsFromCache(ActionCallback<List<Font>> callback) {
        LocalFileManager.newInstance().node("fonts").file(getFontCachePath()).callback(callback);
    }

    public void saveFontCache(String content) {
        String path = getFontCachePath();
        long modified = new File(path).lastModified();
        // Writes only when the file is missing or older than 15 minutes. A save within 15 minutes
        // of the last write is dropped.
        if (System.currentTimeMillis() - modified > 15 * 60 * 1000) {
            try {
                FileUtils.writeDataToFile(path, content);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Creates the "http" cache directory on first use, then returns the absolute path of
     * "font.json" inside it.
     */
    public static String getFontCachePath() {
        File cacheDir = new File(HMApp.getApp().getExternalCacheDir(), "http");
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        return new File(cacheDir, "font.json").getAbsolutePath();
    }
}
