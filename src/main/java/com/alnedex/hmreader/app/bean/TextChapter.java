/*
 * Holds one book chapter. The constructor turns HTML or plain text into a flat string, mContent,
 * with paragraphs joined by '\n', and records where each paragraph ends in mParagraphBreaks.
 * layoutPages hands those breaks to PageLayout to build mPages, and the page lookups
 * (offset2PageIndex, getPage, getPagesCount) read mPages, so layoutPages or layoutPagesCheck must
 * run first. The sentence helpers scan mContent for terminator characters to find the sentence
 * around a character offset, and word counting treats a run of ASCII letters and digits as one
 * word. The pricing and order fields are read by isPayChapter to decide whether a chapter needs
 * payment.
 */
package com.alnedex.hmreader.app.bean;

import android.util.Log;

import com.google.gson.Gson;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.NumberUtils;
import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.common.util.PageLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class TextChapter implements Serializable, Comparable<TextChapter> {

    /**
     * Curly double quotes. A RIGHT_QUOTE is skipped at a sentence's start and kept at its end, so
     * a closing quote stays with the sentence it closes.
     */
    public static final char LEFT_QUOTE = '\u201c';
    public static final char RIGHT_QUOTE = '\u201d';
    /**
     * Characters that end a sentence, in ASCII and full-width forms; each one is matched as a
     * single char through String.contains.
     */
    public static final String SENTENCE_BREAKER = "!！.。?？…";
    /**
     * SENTENCE_BREAKER plus the full-width comma; it can be passed as startSymbol or endSymbol to
     * the five-argument range search.
     */
    public static final String SENTENCE_BREAKER2 = SENTENCE_BREAKER + "，";
    /**
     * Sentinel length: the range search then looks back to the start of the text and stops at the
     * first terminator ahead.
     */
    private static final int LENGTH_ONE_SENTENCE = -1;

    public int chapterId;
    public String bookId;
    public String name;

    public String mContent;
    public String mHtmlText;
    /**
     * mParagraphBreaks[i] is the index in mContent just past paragraph i and its '\n'. For
     * example, paragraphs "ab" and "cde" give content "ab\ncde" and breaks {3, 6}; the last entry
     * has no newline, so it equals the content length.
     */
    public int[] mParagraphBreaks;

    /**
     * Set by layoutPages and null until it runs.
     */
    private List<PageInfo> mPages;
    //文本总字数，按需计算后缓存
    private int mTotalWordsCount = 0;

    /* ------------ Vt9字段 ------------ */
    //vt9章节id
    public String chapterIndex = "";
    public String contentId = "";
    public String price;
    public String promotionPrice;
    public String chargeMode;
    private String orderUrl = "";
    private String code = "";
    /**
     * -1 marks not parsed yet; the getters store the parsed value here and reuse it.
     */
    private float priceInt = -1;
    private int chargeModeInt = -1;
    /* --------------------------------- */

    public TextChapter() {
    }

    /**
     * Keeps the raw input in mHtmlText and builds mContent from it; the chapter name is the parsed
     * document's title, empty when the input has none.
     */
    public TextChapter(String htmlText) {
        mHtmlText = htmlText;
        // Input not ending in </html> is wrapped so Jsoup sees a body. Plain text becomes
        // paragraphs, with a blank line or a CRLF/LFCR pair starting a new <p>; a single newline
        // stays inside its paragraph.
        if (!StringUtils.isBlank(htmlText) && !htmlText.trim().endsWith("</html>")) {
            if (htmlText.startsWith("<p>")) {
                htmlText = "<html><body>" + htmlText + "</body></html>";
            } else {
                htmlText = "<html><body><p>" + htmlText + "</p></body></html>";
                htmlText = htmlText.replace("\n\n", "</p><p>")
                        .replace("\r\n", "</p><p>")
                        .replace("\n\r", "</p><p>");

            }
        }
        Document doc = Jsoup.parse(htmlText);
        name = doc.title();
        List<String> contentList = new LinkedList<>();
        // Only element children of body become paragraphs, so loose text directly under body is
        // dropped, and nested elements are flattened into their parent's text.
        for (Iterator iterator = doc.body().children().iterator(); iterator.hasNext(); ) {
            Element e = (Element) iterator.next();
            contentList.add(e.text());
        }

        mParagraphBreaks = new int[contentList.size()];
        StringBuilder buffer = new StringBuilder();
        for (int i = 0, numParagraphs = contentList.size(); i < numParagraphs; i++) {
            String paragraph = contentList.get(i);
            buffer.append(paragraph);
            // No newline goes after the last paragraph, so mContent never ends with one from this
            // join.
            if (i < numParagraphs - 1) {
                buffer.append("\n");
            }
            mParagraphBreaks[i] = buffer.length();
        }

        mContent = buffer.toString();
    }

    /**
     * Decides whether opening the chapter needs payment; returns false when the book or the
     * chapter is null.
     */
    public static boolean isPayChapter(Book book, TextChapter chapter) {
        boolean isPay = false;

        if (book == null || chapter == null) return isPay;

        //vt9
        if (book.isVt9Book()) {

            /**
             * 目前会跑到支付页面的情况：
             * 1.章节有订购地址
             * 2.订购code为6004
             */

            boolean orderUrlValid = !StringUtils.isBlank(chapter.getOrderUrl());
            // For VT9 books, either a non-blank order URL or the order code 6004 is enough to
            // require payment.
            boolean unOrderCode = "6004".equals(chapter.getCode());
            if (orderUrlValid || unOrderCode) {
                isPay = true;
            }

        }
        //普通文本
        else {

            /**
             * 目前会跑到支付页面的情况：
             * 1.章节价格不为0
             * 2.书籍计费类型不为0
             */

            boolean priceValid = chapter.getPriceInt() > 0;
            // Both conditions must hold. A null book charge mode also counts as charged, since
            // only the exact string "0" is free.
            boolean feeValid = !"0".equals(book.getChargeMode());
            if (priceValid && feeValid) {
                isPay = true;
            }
        }

        return isPay;
    }

    //vt9 订购code
    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    //跳转支付方式的地址
    public String getOrderUrl() {
        return orderUrl;
    }

    public void setOrderUrl(String orderUrl) {
        this.orderUrl = orderUrl;
    }

    public String getChapterIndex() {
        return chapterIndex;
    }

    public void setChapterIndex(String chapterIndex) {
        this.chapterIndex = chapterIndex;
    }

    public String getContentId() {
        return contentId;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    //获取价格
    public String getPrice() {
        return price;
    }

    //获取价格
    public float getPriceInt() {
        // Parsed on the first call with 0 as the fallback, then cached; a later setPrice does not
        // change what this returns.
        if (priceInt < 0) {
            priceInt = NumberUtils.parseFloat(price, 0f);
        }
        return priceInt;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    //获取优惠价格
    public String getPromotionPrice() {
        return promotionPrice;
    }

    public void setPromotionPrice(String promotionPrice) {
        this.promotionPrice = promotionPrice;
    }

    public String getChargeMode() {
        return chargeMode;
    }

    //计费类型，未设置时为0
    public int getChargeModeInt() {
        // A null charge mode caches 0; otherwise the string is parsed once and cached.
        if (chargeModeInt < 0) {
            if (chargeMode == null) {
                chargeModeInt = 0;
            } else {
                chargeModeInt = Integer.parseInt(chargeMode);
            }
        }

        return chargeModeInt;
    }

    public void setChargeMode(String chargeMode) {
        this.chargeMode = chargeMode;
    }

    public void layoutPages() {
        // Replaces any previous pages, using the singleton layout.
        mPages = PageLayout.getInstance().paginate(this, mParagraphBreaks);
    }

    public void layoutPagesCheck() {
        // Lays out only once; call layoutPages directly to redo the pages.
        if (mPages == null) {
            layoutPages();
        }
    }

    /**
     * Linear scan over pages using half-open ranges [startPosition, endPosition). An offset in no
     * page, including one at or past the end, maps to page 0. mPages must already be laid out.
     */
    public int offset2PageIndex(int offset) {
        PageInfo pageInfo;
        for (int index = 0; index < mPages.size(); index++) {
            pageInfo = mPages.get(index);
            if (offset >= pageInfo.startPosition && offset < pageInfo.endPosition) {
                return index;
            }
        }
        return 0;
    }

    /**
     * Returns null when no range is found, for example when offset is beyond the text; the range
     * end is used as an inclusive index.
     */
    public String getSentenceByOffset(int offset) {
        int[] soffset = getSentenceRangeByOffset(offset);
        String s = null;
        if (soffset != null && soffset[0] >= 0 && soffset[1] < mContent.length()) {
            s = mContent.substring(soffset[0], soffset[1] + 1);
        }
        return s;
    }

    public String getSentencesByOffset(int offset, int length) {
        int[] soffset = getSentencesRangeByOffset(offset, length);
        String s = null;
        if (soffset != null && soffset[0] >= 0 && soffset[1] < mContent.length()) {
            s = mContent.substring(soffset[0], soffset[1] + 1);
        }
        return s;
    }

    /**
     * Moves offset forward by wordsCount words, then looks up the sentence there. A run of ASCII
     * letters and digits counts as one word, and any other character, including a space or
     * punctuation, counts as one. For example, in "ab 中" starting at 0, one word moves to 2 and
     * two words move to 3.
     */
    public int[] getSentenceRangeByWord(int offset, int wordsCount) {
        String txt = mContent;
        // 连续的字母数字算作一个字
        while (offset < txt.length() && wordsCount != 0) {
            --wordsCount;
            char ch = txt.charAt(offset);
            if (ch > 'z' || !((ch >= 'a' && ch <= 'z') || (ch >= '0' && ch <= '9') || (ch >= 'A' && ch <= 'Z'))) {
                ++offset;
                continue;
            }
            // Walks to the first non-alphanumeric char. If the run reaches the last char, the loop
            // stops on it and the check below steps past it.
            while (offset < txt.length() - 1
                    && ((ch >= 'a' && ch <= 'z') || (ch >= '0' && ch <= '9') || (ch >= 'A' && ch <= 'Z'))) {
                ch = txt.charAt(++offset);
            }
            if ((ch >= 'a' && ch <= 'z') || (ch >= '0' && ch <= '9') || (ch >= 'A' && ch <= 'Z')) {
                ++offset;
            }
        }
        // offset may reach the text length, and the range lookup then returns null.
        return getSentenceRangeByOffset(offset);
    }

    public int[] getSentenceRangeByOffset(int offset) {
        return getSentencesRangeByOffset(offset, LENGTH_ONE_SENTENCE);
    }

    public static int[] getSentenceRangeByOffset(String txt, int offset) {
        return getSentencesRangeByOffset(txt, offset, LENGTH_ONE_SENTENCE);
    }

    public int[] getSentencesRangeByOffset(int offset, int length) {
        return getSentencesRangeByOffset(mContent, offset, length);
    }

    public static int[] getSentencesRangeByOffset(String txt, int offset, int length) {
        return getSentencesRangeByOffset(txt, offset, length, SENTENCE_BREAKER, SENTENCE_BREAKER);
    }

    /**
     * Returns {start, end} around offset, or null when txt is null or offset is not below its
     * length. A length of 0 or more bounds the backward search and asks for a range longer than
     * length; LENGTH_ONE_SENTENCE asks for just the sentence containing offset.
     */
    public static int[] getSentencesRangeByOffset(String txt, int offset, int length, String startSymbol, String endSymbol) {
        if (txt == null) {
            return null;
        }
        if (offset >= txt.length()) {
            return null;
        }
        int startPos = offset;
        int endPos = offset + 1;
        if (length >= 0) {
            // Looks back at most length/2 chars for a position preceded by a start symbol; if
            // there is none in that window, the range starts at offset itself. For example, length
            // 20 at offset 5 gives border 0.
            int border = offset - length / 2;
            if (border < 0) {
                border = 0;
            }
            // 在范围内找不到句首时从offset开始
            boolean found = false;
            while (startPos > border) {
                if (startSymbol.contains(txt.substring(startPos - 1, startPos))) {
                    found = true;
                    break;
                }
                --startPos;
            }
            if (!found) {
                startPos = offset;
            }
        } else {
            // One-sentence mode: searches back without limit, stopping right after a terminator or
            // at index 0.
            while (startPos > 0) {
                if (startSymbol.contains(txt.substring(startPos - 1, startPos))) {
                    break;
                }
                --startPos;
            }
        }

        if (length > 0) {
            if (startPos - offset >= length / 2) {
                startPos = offset;
            }
        }

        char ch;
        // Scans forward from offset+1. In one-sentence mode it stops at the first end symbol;
        // otherwise it stops at the first one lying more than length chars past startPos, and at
        // the text end if there is none.
        while (endPos < txt.length()) {
            if (endSymbol.contains(String.valueOf(txt.charAt(endPos)))) {
                if (endPos - startPos > length || length == LENGTH_ONE_SENTENCE) {
                    break;
                }
            }
            endPos++;
        }
        int txtLen = txt.length();
        //过滤开始
        while (true) {
            // Skips terminators and closing quotes at the start, but never moves to offset or
            // beyond, and does nothing when starting at 0.
            if (startPos <= 0 || startPos >= offset || startPos >= txtLen) {
                break;
            }
            ch = txt.charAt(startPos);
            if (startSymbol.contains(String.valueOf(ch)) || ch == RIGHT_QUOTE) {
                startPos++;
            } else {
                break;
            }
        }

        //过滤结尾
        while (endPos < txtLen) {
            // Extends over a run such as "。”" so the run belongs to this sentence.
            ch = txt.charAt(endPos);
            if (endSymbol.contains(String.valueOf(ch)) || ch == RIGHT_QUOTE) {
                endPos++;
            } else {
                break;
            }
        }

        // endPos is now the first char after the trailing terminators, clamped to the last index.
        // For example, "你好。我们" at offset 0 in one-sentence mode yields {0, 3}.
        return new int[]{startPos, endPos >= txt.length() ? txt.length() - 1 : endPos};
    }

    @Override
    public boolean equals(Object o) {
        // Equal when the other chapter's bookId is non-null and both bookId and chapterId match;
        // otherwise falls back to identity comparison.
        if (o instanceof TextChapter) {
            TextChapter chapter = (TextChapter) o;
            if (chapter.bookId != null) {
                return chapter.chapterId == chapterId && chapter.bookId.equals(bookId);
            }
        }
        return super.equals(o);
    }

    @Override
    public String toString() {
        // Gson serializes every non-transient field, including the full text.
        Gson gson = new Gson();
        return "Chapter: " + gson.toJson(this);
    }

    public int totalWordsCount() {
        // 0 also means not computed, so a chapter whose count is 0 is recounted on each call.
        if (mTotalWordsCount == 0) {
            mTotalWordsCount = computeWordsCount(mContent, 0, mContent.length());
        }
        return mTotalWordsCount;
    }

    /***
     * 针对歌词单独分行，返回所有页中的行
     */
    public List<LineInfo> splitLinesForLrc(int lineWidth) {
        // Lays out with the given line width without touching mPages, then flattens every page's
        // lines in order; each page's line array ends at its first null slot.
        List<PageInfo> pages = PageLayout.getInstance().paginate(this, mParagraphBreaks, lineWidth);
        List<LineInfo> lines = new ArrayList<>(3000);
        for (PageInfo page : pages) {
            for (LineInfo line : page.lines) {
                if (null != line) {
                    lines.add(line);
                } else {
                    break;
                }
            }
        }
        return lines;
    }

    @Override
    public int compareTo(TextChapter another) {

        // Orders chapters by ascending chapterId.
        return (chapterId - another.chapterId);
    }

    /**
     * One laid-out line. startPosition and endPosition index into the owning chapter's mContent,
     * and PageInfo.toString treats endPosition as inclusive.
     */
    public static class LineInfo implements Serializable {
        public int startPosition;
        public int endPosition;
        public int positionOffset = 0;
        public int originX;
        public int originY;
        public int width;
        //所在章节
        public TextChapter chapter;

        @Override
        public String toString() {
            return "LineInfo: start: " + startPosition + ", end: " + endPosition
                    + ", X: " + originX + ", Y: " + originY
                    + ", offset: " + positionOffset;
        }

        public static String printMultiLineInfo(List<LineInfo> lineInfos) {
            // Returns null for a null or empty list.
            if (ListUtils.isEmpty(lineInfos)) {
                return null;
            }
            StringBuilder sbr = new StringBuilder();
            // i also counts null entries, so each printed number matches the entry's list
            // position.
            int i = 0;
            for (LineInfo lineInfo : lineInfos) {
                if (lineInfo != null) {
                    sbr.append(i).append(": ").append(lineInfo.toString()).append("\n");
                }
                i++;
            }
            String s = sbr.toString();
            // Logged under the tag linedebug and also returned to the caller.
            Log.d("linedebug", s);
            return s;
        }
    }

    public static class PageInfo implements Serializable {
        public int startPosition;
        public int endPosition;
        /**
         * Readers in this class stop at the first null slot, so lines are expected to run
         * contiguously from index 0, with at most 300 per page.
         */
        public LineInfo[] lines = new LineInfo[300];
        public TextChapter chapter;

        public PageInfo(TextChapter chapter) {
            this.chapter = chapter;
        }

        public int getChapterId(){
            return chapter.getChapterId();
        }

        public boolean isEmpty() {
            // A page whose start equals its end covers no text.
            return startPosition == endPosition;
        }

        @Override
        public String toString() {
            StringBuilder ts = new StringBuilder();
            String content = chapter.mContent;
            int contentLength = content.length();
            try {
                // Page text with the end treated as inclusive and clamped to the content length;
                // if the substring fails, this header line is simply omitted.
                ts.append("P: " + chapter.mContent.substring(startPosition, (endPosition + 1) > contentLength ? contentLength : (endPosition + 1)));
                ts.append("\n");
            } catch (Exception ignore) {
            }

            for (int i = 0; i < lines.length; i++) {
                if (lines[i] != null) {
                    // Lines with originX above 0 get a two-space indent in this dump.
                    if (lines[i].originX > 0) {
                        ts.append("  ");
                    }
                    ts.append(chapter.mContent.substring(lines[i].startPosition, (lines[i].endPosition + 1) > contentLength ? contentLength : lines[i].endPosition + 1));
                    ts.append("\n");
                } else {
                    break;
                }
            }

            return ts.toString();
        }
    }

    public int getChapterId() {
        return chapterId;
    }

    public void setChapterId(int chapterId) {
        this.chapterId = chapterId;
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public List<PageInfo> getPages() {
        return mPages;
    }

    public PageInfo getPage(int way) {
        // Returns null when pages are missing or empty, or when way is not below their count.
        return !ListUtils.isEmpty(mPages) && mPages.size() > way ? mPages.get(way) : null;
    }

    public int getPagesCount() {
        // layoutPages must have run first; mPages is null before that.
        return mPages.size();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String content() {
        return mContent;
    }

    public String htmlText() {
        return mHtmlText;
    }

    //计算字数
    public int computeWordsCount(String txt, int start, int end) {
        return findWordsCount(txt, start, end);
    }

    //计算字数
    private int findWordsCount(String txt, int start, int end) {
        // Counts each run of ASCII letters and digits as one and every other char as one, the same
        // rule getSentenceRangeByWord uses. For example, "ab12 中文" gives 4.
        if (txt == null || start < 0 || end <= start) {
            return 0;
        }
        // When end equals the text length no substring is taken, so the whole text from index 0 is
        // counted.
        if (txt.length() > end) {
            txt = txt.substring(start, end - 1);
        }
        int[] flags = new int[txt.length()];
        for (int i = 0; i < txt.length(); i++) {
            char ch = txt.charAt(i);
            if ((ch >= 'a' && ch <= 'z') || (ch >= '0' && ch <= '9') || (ch >= 'A' && ch <= 'Z')) {
                flags[i] = 0;
            } else {
                flags[i] = 1;
            }
        }
        int[] newFlags = new int[txt.length()];
        int count = 0;
        for (int i = 0; i < flags.length; i++) {
            if (i != 0) {
                // A letter or digit that follows another is marked -1 and not counted, so only the
                // first char of each run adds to the total.
                if (flags[i - 1] == 0 && flags[i] == 0) {
                    newFlags[i] = -1;
                } else {
                    newFlags[i] = flags[i];
                }
            } else {
                newFlags[i] = flags[i];
            }
            if (newFlags[i] != -1) {
                count++;
            }
        }
        return count;
    }

    public static final boolean isValidChapterIndex(String chapterIndex) {
        // Valid only when the string parses as an integer above 0; text that fails to parse maps
        // to -1 and is rejected.
        if (chapterIndex == null || NumberUtils.parseInt(chapterIndex, -1) <= 0)
            return false;
        return true;
    }

    public static final boolean isValidChapterIndex(int chapterIndex, int totalChapterSize) {
        // 1-based: valid from 1 up to and including totalChapterSize.
        if (chapterIndex <= 0 || chapterIndex > totalChapterSize)
            return false;
        return true;
    }

    public static final boolean isValidChapterIndex(int chapterIndex) {
        // Accepts any positive index.
        return isValidChapterIndex(chapterIndex, Integer.MAX_VALUE);
    }
}
