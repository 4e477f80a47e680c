package com.alnedex.hmreader.app.bean;

import com.alnedex.hmreader.common.config.ApiUrls;

/**
 * A recommended book, with the fields of the book JSON that the list shows.
 */
public class BookRecommend {

    private String bookId;
    private String name;
    private String coverUrl;
    private boolean hasAudio;

    public String absoluteCoverUrl() {
        return ApiUrls.toAbsoluteUrl(coverUrl);
    }

    /**
     * Returns bookId. The getter names getId and isAudio differ from the field names bookId and
     * hasAudio.
     */
    public String getId() {
        return bookId;
    }

    public String getName() {
        return name;
    }

    public boolean isAudio() {
        return hasAudio;
    }
}
