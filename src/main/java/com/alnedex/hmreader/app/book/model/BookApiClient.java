/*
 * Wraps the book-related server calls, plus a local chapter reader, behind callback methods. Most
 * methods build a Request from an ApiUrls address, query parameters, and an optional data node and
 * parser, then put it on RequestManager's queue. Results therefore arrive through the callback,
 * not as return values. loadChapter is the branching entry point: a chapter already stored on the
 * device is read and decoded by an AsyncTask. Otherwise it is fetched by chapter index or, for
 * extra books, by content ID with an optional encoded order URL.
 */
package com.alnedex.hmreader.app.book.model;

import android.os.AsyncTask;

import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.net.Request;
import com.iflytek.lab.net.RequestManager;
import com.iflytek.lab.util.FileUtils;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.BookDetailInfo;
import com.alnedex.hmreader.app.bean.BookRecommendReturn;
import com.alnedex.hmreader.app.bean.OrderChapterInfo;
import com.alnedex.hmreader.app.bean.TextBooksRecommendedInfo;
import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.app.bean.TextChapterInfo;
import com.alnedex.hmreader.app.book.parser.ChapterCatalogParser;
import com.alnedex.hmreader.app.book.parser.ChapterParser;
import com.alnedex.hmreader.app.book.parser.PaidChapterParser;
import com.alnedex.hmreader.common.base.HMApp;
import com.alnedex.hmreader.common.config.ApiUrls;
import com.alnedex.hmreader.common.parser.BookDetailParser;
import com.alnedex.hmreader.common.parser.BookListParser;
import com.alnedex.hmreader.common.storage.ChapterFileStore;
import com.alnedex.hmreader.common.util.StringEncoder;
import com.alnedex.hmreader.common.util.UserSession;

import codec.text.encoding.ByteEncoder;
import okhttp3.Call;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.List;

public class BookApiClient {

    private static final String TAG = BookApiClient.class.getName();

    /**
     * The only method here that returns the enqueued Call, so the caller can cancel it. It also
     * sends the user's charge switch as "cs" and sets cache(30).
     */
    public Call getBookDetail(String bookId, ActionCallback<BookDetailInfo> callback) {
        return RequestManager.getInstance().enqueue(Request.newInstance().get().url(ApiUrls.getBookDetailUrl())
                .addParams("bookId", bookId).
                        addParams("cs", UserSession.getInstance().getChargeSwitch()).parser(BookDetailParser.class).cache(30).callback(callback));
    }

    /**
     * 分页获取章节目录
     *
     * @param id       bookId或contentId
     * @param idFlag   true-contentId false-bookId
     */
    public void getChapterCatalog(String id, boolean idFlag, int pageNum, int pageSize, ActionCallback<List<TextChapterInfo>> callback) {
        // idFlag picks both the endpoint and the parameter name. true sends "contentId" to the
        // content catalog URL; false sends "bookId" to the book catalog URL.
        String url = ApiUrls.getChapterCatalogUrl();
        if (idFlag) {
            url = ApiUrls.getContentCatalogUrl();
        }
        Request request = Request.newInstance().get().url(url)
                .dataNode("bookCatalog")
                .parser(ChapterCatalogParser.class)
                .addParams("pageNum", pageNum).addParams("pageSize", pageSize)
                .addParams("cs", UserSession.getInstance().getChargeSwitch())
                .cache(1 * 60 * 60)
                .callback(callback);
        // Adding the ID after the builder chain still reaches the server, because the request is
        // enqueued only afterwards.
        if (!idFlag) {
            request.addParams("bookId", id);
        } else {
            request.addParams("contentId", id);
        }
        RequestManager.getInstance().enqueue(request);
    }

    /**
     * Always asks for page 1 with a page size of 100 in the given first-level category.
     */
    public void getRecommendBooks(String cateId, ActionCallback<BookRecommendReturn> callback) {
        RequestManager.getInstance().enqueue(Request.newInstance().get().url(ApiUrls.getRecommendBooksUrl())
                .addParams("firstCategoryId", cateId).addParams("pageNum", "1").addParams("pageSize", "100").callback(callback));
    }

    /**
     * Local storage is checked before any network call. A chapter that ChapterFileStore reports as
     * cached or downloaded is loaded locally by currentChapterId. The online branches use
     * currentChapterIndex instead. contentId and orderUrl are used only when isExtraBook is true.
     */
    public void loadChapter(final String bookId, String contentId, final int currentChapterIndex, boolean isExtraBook, String orderUrl, final int currentChapterId, ActionCallback<TextChapter> callback) {
        boolean isOrdered = ChapterFileStore.getInstance().isChapterDownloaded(bookId, currentChapterId);
        if (ChapterFileStore.getInstance().isChapterCached(bookId, currentChapterId) || isOrdered) {//如果已经下载到了本地，从本地加载
            loadChapterOffline(bookId, currentChapterId, callback);
        } else {
            if (isExtraBook) {
                fetchPaidChapter(bookId, contentId, currentChapterIndex, orderUrl, callback);
            } else {
                fetchChapter(bookId, currentChapterIndex, callback);
            }
        }
    }

    private void loadChapterOffline(String bookId, int chapterId, ActionCallback<TextChapter> callback) {
        new OfflineChapterLoadTask(bookId, chapterId, callback).execute();
    }

    /**
     * 获取章节的正文
     */
    public void fetchChapter(String bookId, int chapterIndex, ActionCallback<TextChapter> callback) {
        // The chapter index is sent under the parameter name "chapterId".
        Request request = Request.newInstance().get().url(ApiUrls.getChapterUrl())
                .addParams("bookId", bookId).addParams("chapterId", chapterIndex).
                        addParams("cs", UserSession.getInstance().getChargeSwitch())
                .dataNode("bookChapter")
                .parser(ChapterParser.class);
        RequestManager.getInstance().enqueue(request.callback(callback));
    }

    public void getBookList(int pageNum, int pageSize, ActionCallback<List<Book>> callback) {
        RequestManager.getInstance().enqueue(
                Request.newInstance().get().url(ApiUrls.getBookListUrl())
                        .addParams("pageNum", pageNum).addParams("pageSize", pageSize)
                        .dataNode("books").parser(BookListParser.class).callback(callback));
    }

    /**
     * 购买章节
     */
    public void orderChapter(String bookId, String startChapterId, ActionCallback<OrderChapterInfo> callback) {
        // Orders a count of 1 starting at startChapterId, with direction 1.
        orderChapters(bookId, startChapterId, 1, 1, callback);
    }

    /**
     * count and direction are passed through unchanged as "count" and "type". Nothing here checks
     * their values.
     */
    public void orderChapters(String bookId, String startChapterId, int count, int direction, ActionCallback<OrderChapterInfo> callback) {
        Request request = Request.newInstance();
        request.post().url(ApiUrls.getOrderChaptersUrl())
                .addParams("bookId", bookId).addParams("startChapterId", startChapterId)
                .addParams("count", count).addParams("type", direction);
        RequestManager.getInstance().enqueue(request.callback(callback));
    }

    public void orderChapterFrom(String bookId, String startChapterId, ActionCallback<OrderChapterInfo> callback) {
        // Same as orderChapters with count 0 and direction 1.
        orderChapters(bookId, startChapterId, 0, 1, callback);
    }

    /**
     * Unlike most calls here, it sets no parser and no data node.
     */
    public void getRecommendedTextBooks(String bookId, ActionCallback<TextBooksRecommendedInfo> callback) {
        RequestManager.getInstance().enqueue(Request.newInstance().get()
                .addParams("bookId", bookId)
                .url(ApiUrls.getRecommendedTextBooksUrl()).callback(callback));
    }

    /**
     * 按contentId获取章节正文，orderUrl非空且不为download时编码后一并提交
     */
    public void fetchPaidChapter(String bookId, String contentId, int chapterId, String orderUrl, ActionCallback<TextChapter> callback_) {
        Request request = Request.newInstance().get();
        request.url(ApiUrls.getPaidChapterUrl())
                .addParams("bookId", bookId).addParams("contentId", contentId).addParams("chapterId", chapterId).dataNode("bookChapter")
                .parser(PaidChapterParser.class)
                .callback(callback_);
        // orderUrl is added only when it is non-blank and not the literal "download". It is turned
        // into UTF-8 bytes and encoded with ByteEncoder. If encoding throws, the request is still
        // sent, without orderUrl.
        if (!StringUtils.isBlank(orderUrl) && !"download".equals(orderUrl))
            try {
                request.addParams("orderUrl", ByteEncoder.encode(orderUrl.getBytes("UTF-8")));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        RequestManager.getInstance().enqueue(request);
    }

    /**
     * Reads one stored chapter on a worker thread. Its book ID, chapter ID and callback are fixed
     * when the task is created.
     */
    private class OfflineChapterLoadTask extends AsyncTask<Void, Void, TextChapter> {

        private String bookId;

        private int chapterId;

        private ActionCallback<TextChapter> callback;

        OfflineChapterLoadTask(String bookId, int chapterId, ActionCallback<TextChapter> callback) {
            this.bookId = bookId;
            this.chapterId = chapterId;
            this.callback = callback;
        }

        @Override
        protected void onPreExecute() {
            Logging.d(TAG, "从离线获取章节数据");
            super.onPreExecute();
            if (callback != null) {
                callback.onStart();
            }
        }

        @Override
        protected TextChapter doInBackground(Void... params) {
            return loadChapterInBackground(params);
        }

        /**
         * Picks the file in this order: the cache path if the chapter is cached, else the download
         * path, and if that file is missing, the getVt9ChapterPath path, whose existence is not
         * checked. Blank file content, blank decoded text, or any exception gives null. The
         * chapter name is the text between <title> and </title> in the decoded HTML.
         */
        protected TextChapter loadChapterInBackground(Void... params) {
            String filePath;
            if(ChapterFileStore.getInstance().isChapterCached(bookId,chapterId)){
                filePath = ChapterFileStore.getInstance().getChapterCachePath(bookId, chapterId);
            } else {
                filePath = ChapterFileStore.getInstance().getChapterFilePath(bookId, chapterId);
                File srcFile = new File(filePath);
                if(!srcFile.exists()){
                    filePath = ChapterFileStore.getInstance().getVt9ChapterPath(bookId, chapterId);
                }
            }
            try {
                String content = FileUtils.readDataFromFile(filePath);
                if (!StringUtils.isBlank(content)) {
                    String html = StringEncoder.decode(content);
                    if (!StringUtils.isBlank(html)) {
                        TextChapter textChapter = new TextChapter(html);
                        textChapter.setBookId(bookId);
                        textChapter.setChapterId(chapterId);
                        textChapter.setName(StringUtils.substring(textChapter.htmlText(), "<title>", "</title>"));
                        return textChapter;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(TextChapter textChapter) {
            deliverResult(textChapter);
        }

        /**
         * When a callback is set, null becomes onFailure with code "-3000" and a localized
         * message. onFinish follows either outcome.
         */
        protected void deliverResult(TextChapter textChapter) {
            if (callback != null) {
                if (textChapter != null) {
                    callback.onResponse(textChapter);
                } else {
                    callback.onFailure(new IflyException("-3000", HMApp.getApp().getString(R.string.chapter_empty)));
                }
                callback.onFinish();
            }
        }
    }
}
