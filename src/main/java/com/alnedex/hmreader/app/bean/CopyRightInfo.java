package com.alnedex.hmreader.app.bean;

/**
 * The copyright note of a book detail, shown only when show is set.
 */
public class CopyRightInfo {

    private String name;
    private String content;
    /**
     * When false the note is hidden, whatever name and content hold.
     */
    private boolean show;

    public String getName() {
        return name;
    }

    public String getContent() {
        return content;
    }

    public boolean isShow() {
        return show;
    }
}
