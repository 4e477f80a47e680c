package com.alnedex.hmreader.app.bean;

/**
 * The download record of an article's audio; a hidden record is kept but not listed.
 */
public class AudioDownloadRecord {

    private String articleId;
    private String articleType;
    /**
     * A new record is listed until setVisibility(false). It is hidden, not deleted.
     */
    private boolean visibility = true;

    public AudioDownloadRecord(String articleId, String articleType) {
        this.articleId = articleId;
        this.articleType = articleType;
    }

    public String getArticleId() {
        return articleId;
    }

    public String getArticleType() {
        return articleType;
    }

    public boolean getVisibility() {
        return visibility;
    }

    public void setVisibility(boolean visibility) {
        this.visibility = visibility;
    }
}
