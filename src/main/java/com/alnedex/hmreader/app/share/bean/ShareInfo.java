/*
 * A plain data holder for the content of one share. The share type tells a book from an article,
 * and the other fields are the text, image, audio link and author a share target can use.
 */
package com.alnedex.hmreader.app.share.bean;

/**
 * What is shared: a book (type 1) or an article (type 2).
 */
public class ShareInfo {
    /**
     * Id of the shared book or article, paired with shareType to identify it.
     */
    private String shareId;
    private String shareTitle;
    private String shareText;
    private String shareImageUrl;
    private String shareAudioLink;
    /**
     * Author text, used for book shares.
     */
    private String shareBookAuthor;
    /**
     * Left unset it stays 0, which is neither the book nor the article type.
     */
    private int shareType;

    public String getShareId() {
        return shareId;
    }

    public void setShareId(String shareId) {
        this.shareId = shareId;
    }

    public String getShareTitle() {
        return shareTitle;
    }

    public void setShareTitle(String shareTitle) {
        this.shareTitle = shareTitle;
    }

    public String getShareText() {
        return shareText;
    }

    public void setShareText(String shareText) {
        this.shareText = shareText;
    }

    /**
     * The image URL is written here and stored in the field; this class gives no getter for it.
     */
    public void setShareImageUrl(String shareImageUrl) {
        this.shareImageUrl = shareImageUrl;
    }

    public String getShareAudioLink() {
        return shareAudioLink;
    }

    public void setShareAudioLink(String shareAudioLink) {
        this.shareAudioLink = shareAudioLink;
    }

    public String getShareBookAuthor() {
        return shareBookAuthor;
    }

    public void setShareBookAuthor(String shareBookAuthor) {
        this.shareBookAuthor = shareBookAuthor;
    }

    public int getShareType() {
        return shareType;
    }

    public void setShareType(int shareType) {
        this.shareType = shareType;
    }
}
