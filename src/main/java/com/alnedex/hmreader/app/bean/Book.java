/*
 * Holds a book's server fields together with its reading state on the shelf, and passes both as
 * one Parcelable. The Parcel constructor and writeToParcel mirror each other field by field. The
 * static checks and the charge helpers read the string codes held in serialStatus, chargeMode and
 * chargeSys. Identity rests on bookId alone, so one book in different reading states still matches
 * itself in lists and sets.
 */
package com.alnedex.hmreader.app.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.alnedex.hmreader.common.config.ApiUrls;
import com.iflytek.lab.util.StringUtils;

/**
 * A book: its server fields (filled by Gson from the book JSON) and the reading state kept on the
 * shelf.
 */
public class Book implements Parcelable {

    //阅读方式，也是上报进度的listened值
    public static final int BOOK_READ_TYPE_READ = 1;
    public static final int BOOK_READ_TYPE_TTS = 2;
    /**
     * The three read types are 1, 2 and 3; the parcel stores the chosen one as a plain int.
     */
    public static final int BOOK_READ_TYPE_AUDIO = 3;
    //已下架
    public static final String OFF_THE_SHELF = "1";
    /**
     * serialStatus is trimmed before it is compared with this value, so surrounding spaces still
     * match.
     */
    private static final String SERIALIZING = "连载";

    /**
     * Public and used by equals and hashCode; changing it while the book sits in a hash-based
     * collection leaves it filed under its old hash.
     */
    public String bookId;
    private String contentId;
    public String name;
    private String author;
    private String authorId;
    private boolean homePage;
    private String anchor;
    private String anchorId;
    private String coverUrl;
    private String description;
    private String words;
    private String serialStatus;
    //计费类型：0 免费，1 按章，2 按本
    public String chargeMode;
    //计费体系：1 为vt9
    private String chargeSys;
    public String price;
    public String promotionPrice;
    public String startChargeChapter;
    private String firstCategory;
    private String firstCategoryId;
    private String secondCategory;
    private String secondCategoryId;
    private String thirdCategory;
    private String thirdCategoryId;
    private String latestChapterName;
    private int latestChapterId;
    public int latestChapterCount;
    private String updateTime;
    private String chapterUpdateTime;
    public boolean hasAudio;
    private String audioUpdateTime;
    private int audioLatestChapterCount;
    private String offShelf;

    /* ------------ 书架上的阅读状态 ------------ */
    private int readType = BOOK_READ_TYPE_READ;
    /**
     * lastReadTime and listenTime are longs and travel through the parcel with writeLong/readLong.
     */
    private long lastReadTime;
    public int readTextChapterId;
    private int readTextChapterOffset;
    private int listenAudioChapterId;
    private long listenTime;
    /**
     * Starts false for a book made with new Book(); it is set only through setVisibility or the
     * parcel.
     */
    private boolean visibility;
    private boolean updateStatus;

    public Book() {
    }

    /**
     * Booleans come back from single bytes, where any nonzero byte means true; each read must sit
     * at the same position as its write.
     */
    protected Book(Parcel in) {
        bookId = in.readString();
        contentId = in.readString();
        name = in.readString();
        author = in.readString();
        authorId = in.readString();
        homePage = in.readByte() != 0;
        anchor = in.readString();
        anchorId = in.readString();
        coverUrl = in.readString();
        description = in.readString();
        words = in.readString();
        serialStatus = in.readString();
        chargeMode = in.readString();
        chargeSys = in.readString();
        price = in.readString();
        promotionPrice = in.readString();
        startChargeChapter = in.readString();
        firstCategory = in.readString();
        firstCategoryId = in.readString();
        secondCategory = in.readString();
        secondCategoryId = in.readString();
        thirdCategory = in.readString();
        thirdCategoryId = in.readString();
        latestChapterName = in.readString();
        latestChapterId = in.readInt();
        latestChapterCount = in.readInt();
        updateTime = in.readString();
        chapterUpdateTime = in.readString();
        hasAudio = in.readByte() != 0;
        audioUpdateTime = in.readString();
        audioLatestChapterCount = in.readInt();
        offShelf = in.readString();
        // The value read here replaces the BOOK_READ_TYPE_READ default set by the field
        // initialiser.
        readType = in.readInt();
        lastReadTime = in.readLong();
        readTextChapterId = in.readInt();
        readTextChapterOffset = in.readInt();
        listenAudioChapterId = in.readInt();
        listenTime = in.readLong();
        visibility = in.readByte() != 0;
        updateStatus = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Same order as the Parcel constructor reads.
        dest.writeString(bookId);
        dest.writeString(contentId);
        dest.writeString(name);
        dest.writeString(author);
        dest.writeString(authorId);
        // Booleans are written as 1 or 0 because the constructor decodes them with readByte() !=
        // 0.
        dest.writeByte((byte) (homePage ? 1 : 0));
        dest.writeString(anchor);
        dest.writeString(anchorId);
        dest.writeString(coverUrl);
        dest.writeString(description);
        dest.writeString(words);
        dest.writeString(serialStatus);
        dest.writeString(chargeMode);
        dest.writeString(chargeSys);
        dest.writeString(price);
        dest.writeString(promotionPrice);
        dest.writeString(startChargeChapter);
        dest.writeString(firstCategory);
        dest.writeString(firstCategoryId);
        dest.writeString(secondCategory);
        dest.writeString(secondCategoryId);
        dest.writeString(thirdCategory);
        dest.writeString(thirdCategoryId);
        dest.writeString(latestChapterName);
        dest.writeInt(latestChapterId);
        dest.writeInt(latestChapterCount);
        dest.writeString(updateTime);
        dest.writeString(chapterUpdateTime);
        dest.writeByte((byte) (hasAudio ? 1 : 0));
        dest.writeString(audioUpdateTime);
        dest.writeInt(audioLatestChapterCount);
        dest.writeString(offShelf);
        dest.writeInt(readType);
        dest.writeLong(lastReadTime);
        dest.writeInt(readTextChapterId);
        dest.writeInt(readTextChapterOffset);
        dest.writeInt(listenAudioChapterId);
        dest.writeLong(listenTime);
        dest.writeByte((byte) (visibility ? 1 : 0));
        dest.writeByte((byte) (updateStatus ? 1 : 0));
    }

    @Override
    public int describeContents() {
        // Nothing in the parcel is a file descriptor.
        return 0;
    }

    /**
     * Android calls this to rebuild books, and arrays of them, from a Parcel.
     */
    public static final Creator<Book> CREATOR = new Creator<Book>() {
        @Override
        public Book createFromParcel(Parcel in) {
            return new Book(in);
        }

        @Override
        public Book[] newArray(int size) {
            return new Book[size];
        }
    };

    //书籍是否可用：有书籍id
    public static boolean checkBook(Book book) {
        // A null book, or one whose id StringUtils.isBlank reports as blank, fails the check.
        return book != null && !StringUtils.isBlank(book.bookId);
    }

    //连载中
    public static boolean isSerialize(Book book) {
        // Null-safe for both the book and the status; the status must equal SERIALIZING after
        // trimming.
        return book != null && book.serialStatus != null && SERIALIZING.equals(book.serialStatus.trim());
    }

    //已完结：有连载状态且不是连载中
    public static boolean isEnd(Book book) {
        // A null or blank status counts as neither serializing nor ended; any other non-blank
        // status that isn't SERIALIZING counts as ended.
        return book != null && !StringUtils.isBlank(book.serialStatus) && !isSerialize(book);
    }

    public boolean isVt9Book() {
        // Exact match on chargeSys, so a null or differently spelled value means it is not a VT9
        // book.
        return "1".equals(chargeSys);
    }

    public boolean isFree() {
        // The three charge checks compare chargeMode exactly; when it is null or an unknown code,
        // all three return false.
        return "0".equals(chargeMode);
    }

    public boolean isChargeByChapter() {
        return "1".equals(chargeMode);
    }

    public boolean isChargeByBook() {
        return "2".equals(chargeMode);
    }

    //请求章节时用的id：vt9书用内容id
    public String getUseBookId() {
        // A VT9 book with contentId "c1" returns "c1"; a VT9 book with a blank contentId falls
        // back to bookId, and every other book returns bookId.
        return isVt9Book() && !StringUtils.isBlank(contentId) ? contentId : bookId;
    }

    public String absoluteCoverUrl() {
        // Resolves the stored coverUrl through ApiUrls and leaves the field itself unchanged.
        return ApiUrls.toAbsoluteUrl(coverUrl);
    }

    public boolean hasAudio() {
        // Reads the public field of the same name; Java keeps fields and methods in separate
        // namespaces.
        return hasAudio;
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getContentId() {
        return contentId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getAuthorId() {
        return authorId;
    }

    public void setAuthorId(String authorId) {
        this.authorId = authorId;
    }

    public boolean isHomePage() {
        return homePage;
    }

    public void setHomePage(boolean homePage) {
        this.homePage = homePage;
    }

    public String getAnchor() {
        return anchor;
    }

    public void setAnchor(String anchor) {
        this.anchor = anchor;
    }

    public void setAnchorId(String anchorId) {
        this.anchorId = anchorId;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getWords() {
        return words;
    }

    public void setWords(String words) {
        this.words = words;
    }

    public String getSerialStatus() {
        return serialStatus;
    }

    public void setSerialStatus(String serialStatus) {
        this.serialStatus = serialStatus;
    }

    public String getChargeMode() {
        return chargeMode;
    }

    public String getChargeSys() {
        return chargeSys;
    }

    public String getPrice() {
        return price;
    }

    public String getPromotionPrice() {
        return promotionPrice;
    }

    public String getStartChargeChapter() {
        return startChargeChapter;
    }

    public void setFirstCategory(String firstCategory) {
        this.firstCategory = firstCategory;
    }

    public String getFirstCategoryId() {
        return firstCategoryId;
    }

    public void setFirstCategoryId(String firstCategoryId) {
        this.firstCategoryId = firstCategoryId;
    }

    public String getSecondCategory() {
        return secondCategory;
    }

    public void setSecondCategory(String secondCategory) {
        this.secondCategory = secondCategory;
    }

    public String getSecondCategoryId() {
        return secondCategoryId;
    }

    public void setSecondCategoryId(String secondCategoryId) {
        this.secondCategoryId = secondCategoryId;
    }

    public String getThirdCategory() {
        return thirdCategory;
    }

    public void setThirdCategory(String thirdCategory) {
        this.thirdCategory = thirdCategory;
    }

    public String getThirdCategoryId() {
        return thirdCategoryId;
    }

    public void setThirdCategoryId(String thirdCategoryId) {
        this.thirdCategoryId = thirdCategoryId;
    }

    public void setLatestChapterName(String latestChapterName) {
        this.latestChapterName = latestChapterName;
    }

    public void setLatestChapterId(int latestChapterId) {
        this.latestChapterId = latestChapterId;
    }

    public int getLatestChapterCount() {
        return latestChapterCount;
    }

    public void setLatestChapterCount(int latestChapterCount) {
        this.latestChapterCount = latestChapterCount;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public void setChapterUpdateTime(String chapterUpdateTime) {
        this.chapterUpdateTime = chapterUpdateTime;
    }

    public void setHasAudio(boolean hasAudio) {
        this.hasAudio = hasAudio;
    }

    public String getAudioUpdateTime() {
        return audioUpdateTime;
    }

    public void setAudioUpdateTime(String audioUpdateTime) {
        this.audioUpdateTime = audioUpdateTime;
    }

    public int getAudioLatestChapterCount() {
        return audioLatestChapterCount;
    }

    public void setAudioLatestChapterCount(int audioLatestChapterCount) {
        this.audioLatestChapterCount = audioLatestChapterCount;
    }

    public String getOffShelf() {
        return offShelf;
    }

    public int getReadType() {
        return readType;
    }

    public void setReadType(int readType) {
        this.readType = readType;
    }

    public long getLastReadTime() {
        return lastReadTime;
    }

    public void setLastReadTime(long lastReadTime) {
        this.lastReadTime = lastReadTime;
    }

    public int getReadTextChapterId() {
        return readTextChapterId;
    }

    public void setReadTextChapterId(int readTextChapterId) {
        this.readTextChapterId = readTextChapterId;
    }

    public int getReadTextChapterOffset() {
        return readTextChapterOffset;
    }

    public void setReadTextChapterOffset(int readTextChapterOffset) {
        this.readTextChapterOffset = readTextChapterOffset;
    }

    public int getListenAudioChapterId() {
        return listenAudioChapterId;
    }

    public void setListenAudioChapterId(int listenAudioChapterId) {
        this.listenAudioChapterId = listenAudioChapterId;
    }

    public long getListenTime() {
        return listenTime;
    }

    public void setListenTime(long listenTime) {
        this.listenTime = listenTime;
    }

    //是否显示在书架上
    public boolean getVisibility() {
        return visibility;
    }

    public void setVisibility(boolean visibility) {
        this.visibility = visibility;
    }

    //是否有更新
    public boolean getUpdateStatus() {
        return updateStatus;
    }

    public void setUpdateStatus(boolean updateStatus) {
        this.updateStatus = updateStatus;
    }

    /**
     * Two books are the same book when their ids are equal, whatever their reading state.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Book)) return false;
        String otherId = ((Book) o).bookId;
        // Only bookId counts, so a shelf copy and a freshly fetched copy of one book are equal;
        // two null ids are also equal.
        return bookId == null ? otherId == null : bookId.equals(otherId);
    }

    @Override
    public int hashCode() {
        // Uses bookId alone so that it stays consistent with equals.
        return bookId == null ? 0 : bookId.hashCode();
    }

    @Override
    public String toString() {
        // Prints only the id, name and reading position, not the whole set of server fields.
        return "Book{bookId=" + bookId + ", name=" + name + ", readType=" + readType
                + ", chapter=" + readTextChapterId + ", offset=" + readTextChapterOffset + "}";
    }
}
