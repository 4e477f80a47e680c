/*
 * Requests per-chapter charge information for a run of chapters starting at a given chapter. Two
 * endpoints are used; both take the same parameters and read the same "chaptersCharge" node. Both
 * methods are static and return nothing, and results come through the callback.
 */
package com.alnedex.hmreader.app.book.model;

import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.net.Request;
import com.iflytek.lab.net.RequestManager;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.ChaptersChargeInfo;
import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.common.config.ApiUrls;

import java.util.List;

public class ChargeInfoApi {

    public static void getChaptersCharge(Book book, TextChapter chapter, int count, ActionCallback<List<ChaptersChargeInfo>> callback) {
        Request request = Request.newInstance().get().url(ApiUrls.getChaptersChargeUrl())
                .addParams("bookId", book.bookId).addParams("startChapterId", chapter.chapterId)
                .dataNode("chaptersCharge").callback(callback);
        // A negative count leaves "count" out of the request entirely; zero and above are sent.
        if (count >= 0) {
            request.addParams("count", count);
        }
        RequestManager.getInstance().enqueue(request);
    }

    /**
     * Builds the same request as getChaptersCharge, but sends it to the alternate charge URL.
     */
    public static void getChaptersChargeAlt(Book book, TextChapter chapter, int count, ActionCallback<List<ChaptersChargeInfo>> callback) {
        Request request = Request.newInstance();
        request.get().url(ApiUrls.getChaptersChargeAltUrl())
                .addParams("bookId", book.bookId).addParams("startChapterId", chapter.chapterId)
                .dataNode("chaptersCharge").callback(callback);
        if (count >= 0) {
            request.addParams("count", count);
        }
        RequestManager.getInstance().enqueue(request);
    }

}
