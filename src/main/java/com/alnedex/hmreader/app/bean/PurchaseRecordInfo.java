/*
 * Plain record of one bought chapter, keyed by user, book and chapter ids, each a string that
 * stays null until its setter is called.
 */
package com.alnedex.hmreader.app.bean;

/**
 * A chapter the user bought.
 */
public class PurchaseRecordInfo {

    private String userId;
    private String bookId;
    private String chapterId;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getChapterId() {
        return chapterId;
    }

    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }
}
