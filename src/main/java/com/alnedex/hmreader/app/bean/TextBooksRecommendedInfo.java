/*
 * Carries the end-of-book recommendation between screens as a Parcelable. The no-argument
 * constructor leaves both fields null, and only bookId has a setter. h5Url is therefore set only
 * from outside these methods or when read back from a Parcel.
 */
package com.alnedex.hmreader.app.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The recommendation page shown at the end of a book: h5Url, and the book it was asked for.
 */
public class TextBooksRecommendedInfo implements Parcelable {

    private String h5Url;
    private String bookId;

    public TextBooksRecommendedInfo() {
    }

    /**
     * Reads in the order writeToParcel writes, h5Url then bookId; changing one order without the
     * other swaps the two values.
     */
    protected TextBooksRecommendedInfo(Parcel in) {
        h5Url = in.readString();
        bookId = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(h5Url);
        dest.writeString(bookId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TextBooksRecommendedInfo> CREATOR = new Creator<TextBooksRecommendedInfo>() {
        @Override
        public TextBooksRecommendedInfo createFromParcel(Parcel in) {
            return new TextBooksRecommendedInfo(in);
        }

        @Override
        public TextBooksRecommendedInfo[] newArray(int size) {
            return new TextBooksRecommendedInfo[size];
        }
    };

    public String getH5Url() {
        return h5Url;
    }

    public String getBookId() {
        return bookId;
    }

    /**
     * Lets a caller attach the book the page was requested for to an object that already holds its
     * h5Url.
     */
    public void setBookId(String bookId) {
        this.bookId = bookId;
    }
}
