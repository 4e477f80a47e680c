/*
 * Moves an article between screens and services as a Parcelable, read back as the "article" extra.
 * Its absolute URL helpers resolve the relative cover, audio and text paths through ApiUrls.
 * equals and hashCode compare only articleId, so two copies of one article match.
 */
package com.alnedex.hmreader.app.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.alnedex.hmreader.common.config.ApiUrls;

/**
 * An article of an author's home page: read aloud from its text (contentUrl) or played from its
 * audio (audioUrl).
 */
public class Article implements Parcelable {

    private String articleId;
    private String title;
    private String author;
    private String authorId;
    private String coverUrl;
    private String htmlUrl;
    //朗读用的正文地址
    private String contentUrl;
    private String audioUrl;
    private String audioDuration;
    private String audioSize;
    private String anchor;
    /**
     * Kept as text and parcelled like the other fields; no parsing happens here.
     */
    private String updateTime;

    public Article() {
    }

    /**
     * Reads the twelve strings in the order writeToParcel writes them; readString returns null for
     * a written null, so empty fields stay null.
     */
    protected Article(Parcel in) {
        articleId = in.readString();
        title = in.readString();
        author = in.readString();
        authorId = in.readString();
        coverUrl = in.readString();
        htmlUrl = in.readString();
        contentUrl = in.readString();
        audioUrl = in.readString();
        audioDuration = in.readString();
        audioSize = in.readString();
        anchor = in.readString();
        updateTime = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A new field must be written here and read at the same position in the Parcel
        // constructor; a mismatch corrupts every field after it.
        dest.writeString(articleId);
        dest.writeString(title);
        dest.writeString(author);
        dest.writeString(authorId);
        dest.writeString(coverUrl);
        dest.writeString(htmlUrl);
        dest.writeString(contentUrl);
        dest.writeString(audioUrl);
        dest.writeString(audioDuration);
        dest.writeString(audioSize);
        dest.writeString(anchor);
        dest.writeString(updateTime);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are set.
        return 0;
    }

    /**
     * getParcelable and getParcelableExtra use this to rebuild the article on the receiving side.
     */
    public static final Creator<Article> CREATOR = new Creator<Article>() {
        @Override
        public Article createFromParcel(Parcel in) {
            return new Article(in);
        }

        @Override
        public Article[] newArray(int size) {
            return new Article[size];
        }
    };

    public String absoluteCoverUrl() {
        return ApiUrls.toAbsoluteUrl(coverUrl);
    }

    public String absoluteAudioUrl() {
        // The audio path, resolved against the server base for playback.
        return ApiUrls.toAbsoluteUrl(audioUrl);
    }

    public String absoluteContentUrl() {
        // ArticleLoader fetches this URL, and a blank result there ends the load with an error
        // instead of a request.
        return ApiUrls.toAbsoluteUrl(contentUrl);
    }

    public String getArticleId() {
        return articleId;
    }

    public void setArticleId(String articleId) {
        this.articleId = articleId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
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

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public void setHtmlUrl(String htmlUrl) {
        this.htmlUrl = htmlUrl;
    }

    public void setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    public String getAudioDuration() {
        return audioDuration;
    }

    public void setAudioDuration(String audioDuration) {
        this.audioDuration = audioDuration;
    }

    public void setAudioSize(String audioSize) {
        this.audioSize = audioSize;
    }

    public void setAnchor(String anchor) {
        this.anchor = anchor;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    /**
     * The same article, by its id.
     */
    @Override
    public boolean equals(Object o) {
        // The comparison ignores every field except articleId, so an article rebuilt from a Parcel
        // equals the one it came from; two articles without ids are also equal.
        if (this == o) return true;
        if (!(o instanceof Article)) return false;
        String otherId = ((Article) o).articleId;
        return articleId == null ? otherId == null : articleId.equals(otherId);
    }

    @Override
    public int hashCode() {
        // Matches equals: equal articles hash the same, and a null id hashes to 0.
        return articleId == null ? 0 : articleId.hashCode();
    }
}
