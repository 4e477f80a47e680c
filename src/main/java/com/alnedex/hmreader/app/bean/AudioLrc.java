package com.alnedex.hmreader.app.bean;

import java.util.List;

/**
 * The lyrics of an audio chapter: timed lines, each pointing at a place in the text chapters
 * fromChapterIndex..toChapterIndex.
 */
public class AudioLrc {

    private int fromChapterIndex;
    private int toChapterIndex;
    private List<LrcLine> lrcItemList;

    public int getFromChapterIndex() {
        return fromChapterIndex;
    }

    public void setFromChapterIndex(int fromChapterIndex) {
        this.fromChapterIndex = fromChapterIndex;
    }

    public int getToChapterIndex() {
        return toChapterIndex;
    }

    public void setToChapterIndex(int toChapterIndex) {
        this.toChapterIndex = toChapterIndex;
    }

    public List<LrcLine> getLrcItemList() {
        return lrcItemList;
    }

    public void setLrcItemList(List<LrcLine> lrcItemList) {
        this.lrcItemList = lrcItemList;
    }

    /**
     * One line, played from {@code from} to {@code to} ms. Its text runs in chapter chapterIndex
     * from fromProgress to toProgress, as fractions of the chapter (a toProgress of 100 means to
     * the chapter's end).
     */
    public static class LrcLine {
        //"mm:ss"
        private String time;
        /**
         * from and to are playback positions in ms. time is only their display text.
         */
        private long from;
        private long to;
        private int chapterIndex;
        private float progress;
        private float fromProgress;
        private float toProgress;
        private String text;

        //章节序号加章节内位置，如第3章一半处为3.5
        public float getFromChapterOffset() {
            // Unlike the end, fromProgress is used uncapped.
            return chapterIndex + fromProgress;
        }

        /**
         * toProgress is capped at 1, so the value 100 meaning "to the end" stops at the next
         * chapter's start: chapterIndex 3 with toProgress 100 gives 4.0, not 103.
         */
        public float getToChapterOffset() {
            return chapterIndex + Math.min(toProgress, 1f);
        }

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public long getFrom() {
            return from;
        }

        public void setFrom(long from) {
            this.from = from;
        }

        public long getTo() {
            return to;
        }

        public void setTo(long to) {
            this.to = to;
        }

        public int getChapterIndex() {
            return chapterIndex;
        }

        public void setChapterIndex(int chapterIndex) {
            this.chapterIndex = chapterIndex;
        }

        public void setProgress(float progress) {
            this.progress = progress;
        }

        public float getFromProgress() {
            return fromProgress;
        }

        public void setFromProgress(float fromProgress) {
            this.fromProgress = fromProgress;
        }

        public void setToProgress(float toProgress) {
            this.toProgress = toProgress;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }
    }
}
