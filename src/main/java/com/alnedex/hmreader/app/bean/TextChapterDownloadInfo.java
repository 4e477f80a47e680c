package com.alnedex.hmreader.app.bean;

/**
 * Where to download the text of one chapter.
 */
public class TextChapterDownloadInfo {

    /**
     * An int, like TextChapterInfo.chapterId; chapterUrl is where the chapter's text is fetched.
     */
    private int chapterId;
    private String chapterUrl;

    public int getChapterId() {
        return chapterId;
    }

    public String getChapterUrl() {
        return chapterUrl;
    }
}
