/*
 * Queues two requests through RequestManager, one for a single audio chapter and one for a page of
 * a book's audio catalogue. Both responses are parsed by AudioChapterParser and delivered later to
 * the given ActionCallback rather than returned.
 */
package com.alnedex.hmreader.app.book.model;

import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.net.Request;
import com.iflytek.lab.net.RequestManager;
import com.alnedex.hmreader.app.bean.AudioChapter;
import com.alnedex.hmreader.common.config.ApiUrls;
import com.alnedex.hmreader.common.parser.AudioChapterParser;

import java.util.List;

public class AudioChapterRepository {

    /**
     * 获取单章音频
     */
    public void fetchAudioChapter(String offset, String bookId,
                                  ActionCallback<AudioChapter> callback) {
        // The chapter is picked by bookId and chapterOffset, and the "audioChapter" node of the
        // response is parsed.
        RequestManager.getInstance().enqueue(Request.newInstance()
                .get()
                .url(ApiUrls.getAudioChapterUrl())
                .addParams("chapterOffset", offset)
                .addParams("bookId", bookId)
                .dataNode("audioChapter")
                .parser(AudioChapterParser.class)
                .callback(callback));

    }

    /**
     * 获取音频目录
     */
    public void fetchCatalog(String bookId, int pageNum, int pageSize, ActionCallback<List<AudioChapter>> callback) {
        // Pages through the catalogue with pageNum and pageSize; the "catalog" node of the
        // response is parsed into the list.
        RequestManager.getInstance().enqueue(Request.newInstance()
                .url(ApiUrls.getAudioCatalogUrl())
                .addParams("pageNum", pageNum)
                .addParams("pageSize", pageSize)
                .addParams("bookId", bookId)
                .dataNode("catalog")
                .callback(callback)
                .parser(AudioChapterParser.class));
    }

}
