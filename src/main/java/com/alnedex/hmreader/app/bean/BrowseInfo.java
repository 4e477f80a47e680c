/*
 * Holds one browse-history entry as read-only data: the class has no setters, so each field keeps
 * whatever it was given from outside these methods, or stays null. The type field decides how
 * browseId is read, as an article id or as a book id. The only derived value is the cover URL,
 * which goes through ApiUrls.
 */
package com.alnedex.hmreader.app.bean;

import com.alnedex.hmreader.common.config.ApiUrls;

/**
 * An entry of the browse history: an article (type "2") or a book (any other type, browseId is
 * then the book id).
 */
public class BrowseInfo {

    private String type;
    private String browseId;
    private String title;
    private String author;
    private String authorId;
    private String cover;
    private String description;
    private String time;
    private String browseHtml;
    //文章朗读正文、音频地址
    private String ttsHtml;
    private String audioHtml;
    private String audioDuration;
    private String audioSize;
    private String anchor;

    /**
     * Resolves cover through ApiUrls.toAbsoluteUrl on every call instead of storing the result, so
     * getCover still returns the raw stored value.
     */
    public String absoluteBrowseCover() {
        return ApiUrls.toAbsoluteUrl(cover);
    }

    public String getType() {
        return type;
    }

    public String getBrowseId() {
        return browseId;
    }

    public String getTitle() {
        return title;
    }

    public String getAuthor() {
        return author;
    }

    public String getAuthorId() {
        return authorId;
    }

    public String getCover() {
        return cover;
    }

    public String getDescription() {
        return description;
    }

    public String getTime() {
        return time;
    }

    public String getBrowseHtml() {
        return browseHtml;
    }

    public String getTtsHtml() {
        return ttsHtml;
    }

    public String getAudioHtml() {
        return audioHtml;
    }

    public String getAudioDuration() {
        return audioDuration;
    }

    public String getAudioSize() {
        return audioSize;
    }

    public String getAnchor() {
        return anchor;
    }
}
