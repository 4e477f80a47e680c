package com.alnedex.hmreader.app.book.download;

import c.ak;
import c.i;
import c.j;

import com.iflytek.lab.util.Logging;

import java.io.IOException;

class ChapterDownloadCallback implements j {

    final ChapterDownloader downloader;

    ChapterDownloadCallback(ChapterDownloader downloader) {
        this.downloader = downloader;
    }

    @Override
    public void onFailure(i call, IOException e) {
        // A network failure only skips the chapter. The run goes on with the next chapter and is
        // not aborted.
        e.printStackTrace();
        downloader.downloading = false;
        Logging.d("downloadChapterContent", "failure");
        downloader.downloadNextChapter();
    }

    @Override
    public void onResponse(i call, ak response) throws IOException {
        Logging.d("downloadChapterContent", "success");
        // The count goes up for every response, including unsuccessful ones whose content is not
        // saved.
        ++downloader.successCount;
        String content = response.h().e();
        downloader.saveChapterContent(content, response.d());
        downloader.downloadNextChapter();
    }

}
