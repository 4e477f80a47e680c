/*
 * Downloads a run of text chapters for one book, one HTTP request at a time, and saves each body
 * to the local chapter store. startDownload hands off to ChapterPrefetchTask, which calls
 * startChapterDownload. That registers the instance in the static per-book map and requests the
 * 100-entry chapter-list page that holds chapterId. The loaded page drives checkCachedChapter,
 * which either fetches the chapter or skips it. The HTTP callback and the skip paths lead back to
 * downloadNextChapter, which advances, reloads the list at each page boundary, and finally
 * completes the run. Listener notifications are posted to the UI thread through a weak reference.
 */
package com.alnedex.hmreader.app.book.download;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.handler.Dispatch;
import com.iflytek.lab.util.CommonExecutor;
import com.iflytek.lab.util.FileUtils;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.PreferenceUtils;
import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.TextChapterDownloadInfo;
import com.alnedex.hmreader.app.book.chapter.ChapterDownloadPresenter;
import com.alnedex.hmreader.app.book.chapter.BatchDownloadPresenter;
import com.alnedex.hmreader.common.cache.BookManager;
import com.alnedex.hmreader.common.storage.ChapterFileStore;
import com.alnedex.hmreader.common.util.ActivityLogger;
import com.alnedex.hmreader.common.util.ExceptionHandler;
import com.alnedex.hmreader.common.util.StringEncoder;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.jsoup.helper.StringUtil;

public class ChapterDownloader implements com.alnedex.hmreader.app.book.callback.ChapterDownloadCallback {
    /**
     * Shared by all downloaders and built lazily by initHttpClient, which must run before
     * downloadFromUrl.
     */
    private static OkHttpClient httpClient;

    /**
     * Maps each book id to its registered downloader. An entry is added on start and removed on
     * complete or abort, and startDownload reads it to avoid a second run while one is
     * downloading.
     */
    private static Map<String, ChapterDownloader> downloaders = new HashMap<>();

    /**
     * Weak, so the downloader does not keep the listener alive; each notifier checks for a cleared
     * reference.
     */
    WeakReference<DownloadListener2> listener;
    boolean downloading;
    String bookId;
    /**
     * The current chapter id. It is advanced by one per step, then replaced by the id the chapter
     * list gives for that slot.
     */
    int chapterId;
    int chapterCount;
    /**
     * The chapter-list page, up to 100 entries, that holds chapterId; it is replaced at each page
     * boundary.
     */
    private List<TextChapterDownloadInfo> chapters;
    private TextChapterDownloadInfo currentChapter;
    /**
     * Steps taken so far, compared against chapterCount to end the run.
     */
    int downloadedCount;
    int successCount;
    /**
     * Once set, downloadNextChapter does nothing, so late callbacks take no further steps.
     */
    private boolean finished;
    /**
     * True when a listener was given; reported as flag "0", otherwise "1".
     */
    private boolean autoDownload;
    private boolean vt9Book;
    private BatchDownloadPresenter chapterListLoader = new BatchDownloadPresenter(this);

    ChapterDownloader() {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onChaptersLoaded(List<TextChapterDownloadInfo> chapters) {
        // A null or empty page ends the run as completed.
        if (!ListUtils.isEmpty(chapters)) {
            this.chapters = chapters;
            checkCachedChapter();
        } else {
            completeDownload();
        }
    }

    @Override
    public void onError(IflyException e) {
        // A null exception is reported with an empty message.
        ExceptionHandler.report("error.download.chapters", new Exception(e == null ? "" : e.toString()));
        abortDownload();
    }

    @Override
    public void onFinish() {

    }

    private void abortDownload() {
        if (null != listener && listener.get() != null) {
            Dispatch.getInstance().postDelayedByUIThread(new DownloadStartNotifier(this), 0);
        }
        // Unregisters the book so startDownload may run it again, then marks the run finished.
        downloaders.remove(bookId);
        this.downloading = false;
        finished = true;

        reportDownloadStats();
    }

    private void completeDownload() {
        if (listener != null && listener.get() != null) {
            Dispatch.getInstance().postDelayedByUIThread(new DownloadEndNotifier(this), 0);
        }

        downloaders.remove(bookId);
        this.downloading = false;
        this.finished = true;

        reportDownloadStats();
    }

    private void reportDownloadStats() {
        // Nothing is logged when no response arrived.
        if (successCount != 0) {
            HashMap<String, String> m = new HashMap<>();
            m.put("EVENT_AUDIO_BOOK_ID", bookId);
            m.put("EVENT_DOWNLOAD_CHAPTER_NUM", String.valueOf(successCount));
            m.put("EVENT_DOWNLOAD_CHAPTER_FLAG", autoDownload ? "0" : "1");
            ActivityLogger.onEvent("EVENT_DOWNLOAD_CHAPTER", m);
        }
    }

    void saveChapterContent(String content, boolean auth) {
        // Only a non-blank body from a successful response is encoded and written to the vt9 or
        // plain chapter path. Write errors are printed and the run continues.
        if (!StringUtils.isBlank(content) && auth) {
            try {
                FileUtils.writeDataToFile(vt9Book ? ChapterFileStore.getInstance().getVt9ChapterPath(bookId, chapterId) : ChapterFileStore.getInstance().getChapterFilePath(bookId, chapterId), StringEncoder.encode(content));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    final void downloadNextChapter() {
        if (!finished) {
            // A DownloadNextNotifier is posted on every step, before the completion check.
            Dispatch.getInstance().postDelayedByUIThread(new DownloadNextNotifier(this), 0);
            if (downloadedCount >= chapterCount) {
                completeDownload();
            } else {
                downloadedCount++;
                chapterId++;
                // An id ending in 01 starts a new 100-chapter page (for example 100 to 101), so
                // the list is reloaded instead of read from the old page.
                if (downloadedCount > 0 && chapterId % 100 == 1) {
                    loadChapterList();
                } else {
                    checkCachedChapter();
                }
            }
        }
    }

    /**
     * 对应章节尚未缓存到本地则从服务器下载，否则继续下一章
     */
    private void checkCachedChapter() {
        int chapterIndex = chapterId % 100;
        // Maps the id to its slot in the current page: 101 gives 0, 150 gives 49 and 200 gives 99.
        chapterIndex = chapterIndex != 0 ? chapterIndex - 1 : 99;
        if (this.chapters != null && this.chapters.size() > chapterIndex) {
            currentChapter = this.chapters.get(chapterIndex);
        } else {
            completeDownload();
        }
        if (currentChapter != null) {
            // File checks and the save path use the id from the list, which can differ from the
            // counted id.
            chapterId = currentChapter.getChapterId();
        }
        if (!vt9Book) {
            if (!ChapterFileStore.getInstance().hasChapter(bookId, chapterId)) {
                fetchChapterContent();
            } else {
                downloadNextChapter();
            }
        } else {
            if (!ChapterFileStore.getInstance().hasVt9Chapter(bookId, chapterId)) {
                fetchChapterContent();
            } else {
                downloadNextChapter();
            }
        }
    }

    /**
     * 使用网络方式下载文本章节内容
     */
    private void fetchChapterContent() {
        // A chapter with no list entry or no URL is skipped.
        if (null == currentChapter || StringUtil.isBlank(currentChapter.getChapterUrl())) {
            downloading = false;
            downloadNextChapter();
        } else {
            downloadFromUrl(currentChapter.getChapterUrl());
        }
    }

    final void startChapterDownload(String bookId, int chapterId, int chapterCount, DownloadListener2 listener) {
        autoDownload = listener != null;
        this.bookId = bookId;
        this.listener = new WeakReference<>(listener);
        this.chapterId = chapterId;
        this.chapterCount = chapterCount;
        this.downloading = true;
        vt9Book = BookManager.getInstance().isVt9Book(bookId);
        // Registered before the list request, so a later startDownload for this book finds it.
        downloaders.put(bookId, this);
        loadChapterList();
        try {
            ActivityLogger.logChapterDownload(bookId, "1", String.valueOf(this.chapterCount));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadChapterList() {
        String userId = PreferenceUtils.getInstance().getString("app_user_id");
        // Pages are 1-based with 100 chapters each: ids 1 to 100 are page 1, and 101 starts page
        // 2.
        int page = (chapterId - 1) / 100 + 1;
        int pageSize = 100;
        chapterListLoader.downloadChapters(userId, bookId, page, pageSize);
    }


    private void downloadFromUrl(String url) {
        Request.Builder ab = new Request.Builder();
        if (!StringUtils.isBlank(url)) {
            ab.url(url);
            Request request = ab.build();
            Call call = httpClient.newCall(request);
            // The callback runs on OkHttp's thread and drives the next step.
            call.enqueue(new ChapterDownloadCallback(this));
        }
    }

    public static void startDownload(String bookId, int chapterId, int chapterCount, DownloadListener2 listener) {
        // Requires free storage and a nonzero count; otherwise nothing happens and the listener is
        // not called.
        if (FileUtils.hasEnoughStorageSpace() && chapterCount != 0) {
            ChapterDownloader downloader = downloaders.get(bookId);
            // A book that is still downloading is left alone; an idle or missing entry lets a new
            // run start.
            if ((downloader == null || !downloader.downloading)) {
                if (listener != null) {
                    // Called on the caller's thread before the prefetch task is queued.
                    listener.onDownloadStart(chapterCount);
                }
                CommonExecutor.execute(new ChapterPrefetchTask(chapterCount, bookId, chapterId, listener));
            }
        }
    }

    static void initHttpClient() {
        // Double-checked, so concurrent first calls build one client, with 30 s connect and read
        // timeouts and connection retry.
        if (httpClient == null) {
            synchronized (ChapterDownloader.class) {
                if (httpClient == null) {
                    OkHttpClient.Builder builder = new OkHttpClient.Builder();
                    builder.connectTimeout(30L, TimeUnit.SECONDS);
                    builder.retryOnConnectionFailure(true);
                    builder.readTimeout(30L, TimeUnit.SECONDS);
                    httpClient = builder.build();
                }
            }
        }
    }

    public static void downloadRanges(Book book, int[][] ranges) {
        if (ranges != null && ranges.length != 0) {
            for (int x = 0; x < ranges.length; x++) {
                // Each row is {from, to}; rows with from 0 or to -1 are skipped. For example,
                // {{1,20},{0,5}} downloads only chapters 1 to 20.
                if (ranges[x][0] != 0 && ranges[x][1] != -1) {
                    downloadChapterRange(book, ranges[x][0], ranges[x][1]);
                }
            }
        }
    }

    public static void downloadChapterRange(Book book, int from, int to) {
        // Delegates to ChapterDownloadPresenter with no callbacks, so no progress is reported
        // here.
        new ChapterDownloadPresenter(null, null).downloadChapters(book,from,to);
    }

    public void setListener(DownloadListener2 listener) {
        this.listener = new WeakReference<>(listener);
    }

    public static void attachListener(Book book,DownloadListener2 listener) {
        if(book != null && !StringUtils.isBlank(book.bookId)) {
            ChapterDownloader downloader = downloaders.get(book.bookId);
            // Only a book with a registered downloader gets the new listener; otherwise the call
            // has no effect.
            if(downloader != null) {
                getDownloader(book.bookId).setListener(listener);
            }
        }

    }

    public static ChapterDownloader getDownloader(String bookId) {
        return downloaders.get(bookId);
    }
}
