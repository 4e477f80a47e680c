package com.alnedex.hmreader.common.storage;

import android.content.Context;

import com.iflytek.lab.IflyApplication;
import com.iflytek.lab.download2.DownloadState;
import com.iflytek.lab.download2.DownloadTask;
import com.iflytek.lab.download2.DownloadTaskManager;
import com.iflytek.lab.util.FileUtils;
import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.app.bean.Article;
import com.alnedex.hmreader.app.bean.AudioChapter;

import java.io.File;

/**
 * Where the app keeps its files, under {@code <root>/readApp}: downloaded chapters per book in
 * download/content/hm_&lt;bookId&gt; (VT9 chapters with a "vt9_" prefix), the reading cache of
 * saved books in cache/ and of unsaved books in temp/, audio and lyrics in download/audio, article
 * audio in download/article, book info files, offline voices and fonts.
 */
public class ChapterFileStore {

    private static ChapterFileStore instance;

    /**
     * Lazily created and synchronized, so two threads cannot each build one.
     */
    public static synchronized ChapterFileStore getInstance() {
        if (instance == null) {
            instance = new ChapterFileStore();
        }
        return instance;
    }

    /**
     * The app's external files directory, or its internal one when there is no external storage.
     */
    public String getRootDir() {
        // The root can change between calls as external storage comes and goes. Files written
        // under one root are then not found under the other.
        Context context = IflyApplication.getContext();
        File dir = context.getExternalFilesDir(null);
        return (dir != null ? dir : context.getFilesDir()).getAbsolutePath();
    }

    private String appDir() {
        return getRootDir() + "/readApp";
    }

    /**
     * Gives back the path only when the file is there, else null; callers use it as an existence
     * test.
     */
    private static String exists(String path) {
        return new File(path).exists() ? path : null;
    }

    // ---- text chapters ----

    /**
     * The downloaded chapter; getVt9ChapterPath is its VT9 copy.
     */
    public String getChapterFilePath(String bookId, int chapterId) {
        // Example: bookId "42", chapterId 7 gives <root>/readApp/download/content/hm_42/7.txt, and
        // the VT9 copy is vt9_7.txt in the same folder.
        return appDir() + "/download/content/hm_" + bookId + "/" + chapterId + ".txt";
    }

    public String getVt9ChapterPath(String bookId, int chapterId) {
        return appDir() + "/download/content/hm_" + bookId + "/vt9_" + chapterId + ".txt";
    }

    public File getChapterFile(String bookId, int chapterId) {
        return new File(getChapterFilePath(bookId, chapterId));
    }

    public boolean hasChapter(String bookId, int chapterId) {
        return exists(getChapterFilePath(bookId, chapterId)) != null;
    }

    public boolean hasVt9Chapter(String bookId, int chapterId) {
        return exists(getVt9ChapterPath(bookId, chapterId)) != null;
    }

    /**
     * Either copy, plain or VT9, counts as downloaded.
     */
    public boolean isChapterDownloaded(String bookId, int chapterId) {
        return hasChapter(bookId, chapterId) || hasVt9Chapter(bookId, chapterId);
    }

    /**
     * Unlike downloads, the cache and temp folders use the bare bookId, with no "hm_" prefix.
     */
    public String getChapterCachePath(String bookId, int chapterId) {
        return appDir() + "/cache/" + bookId + "/" + chapterId + ".txt";
    }

    public boolean isChapterCached(String bookId, int chapterId) {
        return exists(getChapterCachePath(bookId, chapterId)) != null;
    }

    public String getChapterTempPath(String bookId, int chapterId) {
        return appDir() + "/temp/" + bookId + "/" + chapterId + ".txt";
    }

    public boolean isChapterTempCached(String bookId, int chapterId) {
        return exists(getChapterTempPath(bookId, chapterId)) != null;
    }

    /**
     * Deletes the temporary cache, the chapters read from books that are not on the shelf.
     */
    public void clearTempChapters() {
        // Only temp/ is removed; cache/ and download/ are kept.
        FileUtils.delDir(new File(appDir() + "/temp"));
    }

    /**
     * Whether the chapter's text is on the device in any of the stores.
     */
    public boolean hasChapterContent(String bookId, int chapterId) {
        return isChapterDownloaded(bookId, chapterId) || isChapterCached(bookId, chapterId)
                || isChapterTempCached(bookId, chapterId);
    }

    public String getBookInfoDir() {
        return appDir() + "/download/info";
    }

    // ---- audio ----

    public String getChapterAudioPath(String bookId, int chapterId) {
        // Audio and lyrics share a folder per book and differ only by extension, e.g. hm_42/7.mp3
        // and hm_42/7.lrc.
        return appDir() + "/download/audio/hm_" + bookId + "/" + chapterId + ".mp3";
    }

    public String getLrcPath(String bookId, int chapterId) {
        return appDir() + "/download/audio/hm_" + bookId + "/" + chapterId + ".lrc";
    }

    /**
     * A null chapter counts as not downloaded. Only the .mp3 is checked, not the lyrics.
     */
    public boolean isChapterDownloaded(AudioChapter chapter) {
        return chapter != null && exists(getChapterAudioPath(chapter.getBookId(), chapter.getChapterId())) != null;
    }

    public String getArticleAudioPath(String articleId) {
        return appDir() + "/download/article/" + articleId + ".mp3";
    }

    public boolean isArticleDownloaded(Article article) {
        return article != null && exists(getArticleAudioPath(article.getArticleId())) != null;
    }

    /**
     * Whether the article's audio has a download task under way.
     */
    public boolean isDownloading(Article article) {
        if (article == null || StringUtils.isBlank(article.absoluteAudioUrl())) {
            return false;
        }
        DownloadTask task = DownloadTaskManager.getInstance(IflyApplication.getContext()).getDownloadingTask(article.absoluteAudioUrl());
        // A task in any state but FINISHED or FAILED counts as under way.
        return task != null && task.getDownloadState() != DownloadState.FINISHED && task.getDownloadState() != DownloadState.FAILED;
    }

    // ---- voices and fonts ----

    /**
     * The offline voice files (".jet"); made when missing.
     */
    public File getVoiceDir() {
        File dir = new File(appDir() + "/voice");
        // The result of mkdirs is not checked; the File is returned even if the folder could not
        // be made.
        dir.mkdirs();
        return dir;
    }

    /**
     * The downloaded voice file of the anchor, else the voice bundled in the assets ("tts/...").
     */
    public String getAnchorResourcePath(String anchorIdentifier) {
        File file = new File(getVoiceDir(), anchorIdentifier + ".jet");
        // The fallback is a relative asset path, not a file on disk, so it must be opened from the
        // assets.
        return file.exists() ? file.getAbsolutePath() : "tts/" + anchorIdentifier + ".jet";
    }

    public String getFontDirectory() {
        File dir = new File(appDir() + "/fonts");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /**
     * The last path segment of the URL, without its query.
     */
    public String getFileName(String url) {
        if (StringUtils.isBlank(url)) {
            return "";
        }
        String path = url.contains("?") ? url.substring(0, url.indexOf('?')) : url;
        return path.substring(path.lastIndexOf('/') + 1);
    }
}
