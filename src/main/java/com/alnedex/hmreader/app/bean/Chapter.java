/*
 * Wraps one listen-catalog row so it can be passed between Android components as a Parcelable, and
 * type says which of the two payloads is meant. writeToParcel and the Parcel constructor must keep
 * the same order: type, then the parcelable audio chapter, then the serialized text chapter.
 * Changing one order without the other corrupts every field read after it.
 */
package com.alnedex.hmreader.app.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One row of the listen catalog: an audio chapter (type "2") or a text chapter read aloud (type
 * "1"), the latter as its catalog entry.
 */
public class Chapter implements Parcelable {

    private String type;
    private AudioChapter audioChapter;
    private TextChapterInfo textChapter;

    public Chapter(String type, AudioChapter audioChapter, TextChapterInfo textChapter) {
        this.type = type;
        this.audioChapter = audioChapter;
        this.textChapter = textChapter;
    }

    protected Chapter(Parcel in) {
        type = in.readString();
        // Passing AudioChapter's class loader lets the Parcel find that class when it rebuilds the
        // nested object.
        audioChapter = in.readParcelable(AudioChapter.class.getClassLoader());
        // TextChapterInfo is only Serializable.
        textChapter = (TextChapterInfo) in.readSerializable();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        // A null audioChapter is written as a null marker, and readParcelable gives null back for
        // it.
        dest.writeParcelable(audioChapter, flags);
        dest.writeSerializable(textChapter);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this static CREATOR field by name to rebuild Chapter objects; newArray only
     * sizes an empty array.
     */
    public static final Creator<Chapter> CREATOR = new Creator<Chapter>() {
        @Override
        public Chapter createFromParcel(Parcel in) {
            return new Chapter(in);
        }

        @Override
        public Chapter[] newArray(int size) {
            return new Chapter[size];
        }
    };

    public String getType() {
        return type;
    }

    public AudioChapter getAudioChapter() {
        return audioChapter;
    }

    public TextChapterInfo getTextChapter() {
        return textChapter;
    }
}
