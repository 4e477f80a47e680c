/*
 * Holds one audio chapter as a value that Android can pass between components as a Parcelable. The
 * Parcel constructor and writeToParcel move the nine fields in one fixed order. absoluteAudioUrl
 * and absoluteLrcUrl turn the stored paths into full URLs through ApiUrls. Equality uses only the
 * book id and chapter id, so copies with different names or URLs still count as the same chapter.
 */
package com.alnedex.hmreader.app.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.alnedex.hmreader.common.config.ApiUrls;

/**
 * One audio chapter of a book. It covers the text chapters from startTextChapterId to
 * endTextChapterId, which its lyrics (lrc) point into.
 */
public class AudioChapter implements Parcelable {

    private String bookId;
    private int chapterId;
    private String name;
    //时长、大小，已格式化的文字
    private String duration;
    private String size;
    private String audioUrl;
    private String lrcUrl;
    private int startTextChapterId;
    private int endTextChapterId;

    public AudioChapter() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; a field added to one side at a
     * different position shifts every later value into the wrong field.
     */
    protected AudioChapter(Parcel in) {
        bookId = in.readString();
        chapterId = in.readInt();
        name = in.readString();
        duration = in.readString();
        size = in.readString();
        audioUrl = in.readString();
        lrcUrl = in.readString();
        startTextChapterId = in.readInt();
        endTextChapterId = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(bookId);
        dest.writeInt(chapterId);
        dest.writeString(name);
        dest.writeString(duration);
        dest.writeString(size);
        dest.writeString(audioUrl);
        dest.writeString(lrcUrl);
        dest.writeInt(startTextChapterId);
        dest.writeInt(endTextChapterId);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no special contents to flag.
        return 0;
    }

    /**
     * Android calls this to rebuild chapters, and arrays of them, from a Parcel.
     */
    public static final Creator<AudioChapter> CREATOR = new Creator<AudioChapter>() {
        @Override
        public AudioChapter createFromParcel(Parcel in) {
            return new AudioChapter(in);
        }

        @Override
        public AudioChapter[] newArray(int size) {
            return new AudioChapter[size];
        }
    };

    public String absoluteAudioUrl() {
        // The stored audioUrl is left as it is; only the returned string is resolved.
        return ApiUrls.toAbsoluteUrl(audioUrl);
    }

    public String absoluteLrcUrl() {
        return ApiUrls.toAbsoluteUrl(lrcUrl);
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public int getChapterId() {
        return chapterId;
    }

    public String getName() {
        return name;
    }

    public String getDuration() {
        return duration;
    }

    public String getSize() {
        return size;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public int getStartTextChapterId() {
        return startTextChapterId;
    }

    public int getEndTextChapterId() {
        return endTextChapterId;
    }

    /**
     * The same chapter of the same book.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AudioChapter)) return false;
        AudioChapter other = (AudioChapter) o;
        // bookId is compared null-safely, so two chapters with a null bookId and the same
        // chapterId are equal.
        return chapterId == other.chapterId && (bookId == null ? other.bookId == null : bookId.equals(other.bookId));
    }

    @Override
    public int hashCode() {
        // Built from the same two fields as equals; for example a null bookId with chapterId 7
        // hashes to 7.
        return 31 * (bookId == null ? 0 : bookId.hashCode()) + chapterId;
    }
}
