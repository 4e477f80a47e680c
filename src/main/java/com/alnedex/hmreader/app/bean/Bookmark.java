/*
 * Holds one bookmark row as a plain bean that BookmarkDao fills and reads. The full constructor
 * takes its arguments in the table's column order, which BookmarkDao.readEntity relies on. id
 * stays null until the row is inserted, and then holds the generated row id.
 */
package com.alnedex.hmreader.app.bean;

/**
 * A bookmark at a character offset of a chapter, stored by BookmarkDao in BOOKMARK.
 */
public class Bookmark {

    /**
     * A boxed Long, so null can mark a bookmark that has not been stored yet; BookmarkDao.hasKey
     * tests exactly this.
     */
    private Long id;
    private String bookId;
    private int chapterIndex;
    private String chapterName;
    //书签所在页首字符在章节中的位置
    private int offset;
    //章节总字数，用于显示进度
    private int total;
    //书签处的句子
    private String label;
    private long addTime;

    public Bookmark() {
    }

    /**
     * The argument order matches cursor columns 0 to 7 as BookmarkDao.readEntity passes them.
     */
    public Bookmark(Long id, String bookId, int chapterIndex, String chapterName, int offset, int total, String label,
                    long addTime) {
        this.id = id;
        this.bookId = bookId;
        this.chapterIndex = chapterIndex;
        this.chapterName = chapterName;
        this.offset = offset;
        this.total = total;
        this.label = label;
        this.addTime = addTime;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public int getChapterIndex() {
        return chapterIndex;
    }

    public void setChapterIndex(int chapterIndex) {
        this.chapterIndex = chapterIndex;
    }

    public String getChapterName() {
        return chapterName;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public long getAddTime() {
        return addTime;
    }

    public void setAddTime(long addTime) {
        this.addTime = addTime;
    }
}
