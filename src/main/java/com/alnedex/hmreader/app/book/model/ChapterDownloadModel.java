package com.alnedex.hmreader.app.book.model;

import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.net.LocalFileManager;
import com.iflytek.lab.net.Request;
import com.iflytek.lab.net.RequestManager;
import com.iflytek.lab.util.FileUtils;
import com.iflytek.lab.util.IflyHelper;
import com.alnedex.hmreader.app.bean.TextChapterDownloadInfo;
import com.alnedex.hmreader.common.base.HMApp;
import com.alnedex.hmreader.common.config.ApiUrls;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * The download URLs of a book's chapters, a page at a time. Each answer is kept in a file, which
 * serves the same page when there is no network.
 */
public class ChapterDownloadModel {

    public void downloadChapters(String userId, String bookId, int pageNum, int pageSize, ActionCallback<List<TextChapterDownloadInfo>> callback) {
        String cachePath = getCachePath(bookId, pageNum, pageSize);
        // The file is used only offline; with a network the server is always asked, even if a file
        // exists.
        if (!IflyHelper.isConnectNetwork(HMApp.getApp()) && new File(cachePath).exists()) {
            LocalFileManager.newInstance().node("chapters").file(cachePath).callback(callback);
            return;
        }
        // This never writes the file; cacheChapterResponse does.
        RequestManager.getInstance().enqueue(Request.newInstance().get().url(ApiUrls.getChapterDownloadUrl())
                .addParams("userId", userId).addParams("bookId", bookId)
                .addParams("pageNum", pageNum).addParams("pageSize", pageSize)
                .dataNode("chapters").callback(callback));
    }

    /**
     * Keeps the raw answer for that page of the book's chapters.
     */
    public void cacheChapterResponse(String bookId, int pageNum, int pageSize, String response) {
        try {
            FileUtils.writeDataToFile(getCachePath(bookId, pageNum, pageSize), response);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static String getCachePath(String bookId, int pageNum, int pageSize) {
        File dir = new File(HMApp.getApp().getExternalCacheDir(), "chapter_urls");
        // Page number and size both key the file: book 12, page 2, size 50 gives 12_2_50.json.
        return new File(dir, bookId + "_" + pageNum + "_" + pageSize + ".json").getAbsolutePath();
    }
}
