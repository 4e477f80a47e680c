/*
 * Holds one text catalog entry that is both stored through its DAO and passed around as
 * Serializable. The neighbour links are kept as strings and read as ints through
 * getIntPreChapterId and getIntNextChapterId. The fee and VT9 states are string flags that
 * isUnpaid and isVT9 test against "1". The full constructor sets every field at once, while the
 * empty one leaves all fields at their defaults for setters to fill.
 */
package com.alnedex.hmreader.app.bean;

import com.iflytek.lab.util.NumberUtils;

import java.io.Serializable;

/**
 * One entry of a book's text catalog, stored by TextChapterInfoDao in TEXT_CHAPTER_INFO. The
 * catalog JSON gives chapterId, name, feeType and words; the client sets the rest.
 */
public class TextChapterInfo implements Serializable {

    /**
     * A boxed Long, so unlike chapterId it can be null.
     */
    private Long id;
    private int chapterId;
    //前一章/后一章id，没有时为"-1"
    private String preChapterId;
    private String nextChapterId;
    //从1开始的章节序号
    private String chapterIndex;
    private String name;
    private int preChaptersSumWords;
    private int words;
    private String bookId;
    //"0" 免费，"1" 未购买，"2" 已购买
    private String feeType;
    //"1" vt9目录，"0" 普通目录
    private String isVT9;

    public TextChapterInfo() {
    }

    public TextChapterInfo(Long id, int chapterId, String preChapterId, String nextChapterId, String chapterIndex,
                           String name, int preChaptersSumWords, int words, String bookId, String feeType, String isVT9) {
        this.id = id;
        this.chapterId = chapterId;
        this.preChapterId = preChapterId;
        this.nextChapterId = nextChapterId;
        this.chapterIndex = chapterIndex;
        this.name = name;
        this.preChaptersSumWords = preChaptersSumWords;
        this.words = words;
        this.bookId = bookId;
        this.feeType = feeType;
        this.isVT9 = isVT9;
    }

    //未设置或无法解析时为0
    public int getIntPreChapterId() {
        // The "-1" marker for no chapter is a parseable number rather than a failure, so callers
        // looking for a missing neighbour have to handle both -1 and the 0 fallback. For example,
        // "57" gives 57, "-1" gives -1 and null gives 0.
        return NumberUtils.parseInt(preChapterId, 0);
    }

    /**
     * Parses the same way as getIntPreChapterId, with the same -1 and 0 cases for a missing next
     * chapter.
     */
    public int getIntNextChapterId() {
        return NumberUtils.parseInt(nextChapterId, 0);
    }

    //vt9章节未购买
    public boolean isUnpaid() {
        // Only the exact string "1" counts, so null, "0" and "2" all return false; a chapter with
        // no feeType is not treated as unpaid.
        return "1".equals(feeType);
    }

    public boolean isVT9() {
        // Likewise only "1" is true, so null or any other value reads as a normal catalog.
        return "1".equals(isVT9);
    }

    public void setVT9(boolean vt9) {
        // Stores only "1" or "0", so after this call the flag is never null, whereas setIsVT9 can
        // still store any string.
        isVT9 = vt9 ? "1" : "0";
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getChapterId() {
        return chapterId;
    }

    public void setChapterId(int chapterId) {
        this.chapterId = chapterId;
    }

    public String getPreChapterId() {
        return preChapterId;
    }

    public void setPreChapterId(String preChapterId) {
        this.preChapterId = preChapterId;
    }

    public String getNextChapterId() {
        return nextChapterId;
    }

    public void setNextChapterId(String nextChapterId) {
        this.nextChapterId = nextChapterId;
    }

    public String getChapterIndex() {
        return chapterIndex;
    }

    public void setChapterIndex(String chapterIndex) {
        this.chapterIndex = chapterIndex;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getPreChaptersSumWords() {
        return preChaptersSumWords;
    }

    public void setPreChaptersSumWords(int preChaptersSumWords) {
        this.preChaptersSumWords = preChaptersSumWords;
    }

    public int getWords() {
        return words;
    }

    public void setWords(int words) {
        this.words = words;
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getFeeType() {
        return feeType;
    }

    public void setFeeType(String feeType) {
        this.feeType = feeType;
    }

    public String getIsVT9() {
        return isVT9;
    }

    /**
     * Stores the value unchecked, unlike setVT9, so values other than "1" and "0" can get in here.
     */
    public void setIsVT9(String isVT9) {
        this.isVT9 = isVT9;
    }
}
