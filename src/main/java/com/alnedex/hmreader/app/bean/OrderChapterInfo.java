package com.alnedex.hmreader.app.bean;

import java.io.Serializable;

/**
 * The result of ordering chapters, passed back from the buy screen as "result_order". With
 * orderType "1" the ordered chapter's text is in textChapter.
 */
public class OrderChapterInfo implements Serializable {

    public String bookId;
    public String chapterId;
    public String orderType;
    //本次订购成功的章节数
    public int orderedChapters;
    /**
     * Set when orderType is "1". Expect null for other order types.
     */
    public TextChapter textChapter;
}
