/*
 * Receives the OkHttp result of one chapter request and feeds it back into its ChapterDownloader.
 * A failure clears the downloading flag; a response is counted and saved. Both paths then advance
 * to the next chapter.
 */
package com.alnedex.hmreader.app.book.download;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import com.iflytek.lab.util.Logging;

import java.io.IOException;

class ChapterDownloadCallback implements Callback {

    final ChapterDownloader downloader;

    ChapterDownloadCallback(ChapterDownloader downloader) {
        this.downloader = downloader;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        e.printStackTrace();
        downloader.downloading = false;
        Logging.d("downloadChapterContent", "failure");
        downloader.downloadNextChapter();
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        Logging.d("downloadChapterContent", "success");
        // Counted as soon as a response arrives, before the body is read or its status is checked.
        ++downloader.successCount;
        String content;
        try {
            content = response.body().string();
        } catch (IOException e) {
            // An error while reading the body takes the failure path, so the chapter is skipped
            // rather than saved.
            onFailure(call, e);
            return;
        }
        downloader.saveChapterContent(content, response.isSuccessful());
        downloader.downloadNextChapter();
    }

}
