/*
 * Loads timed lyric (LRC) data for an audio chapter on a worker thread and passes the parsed
 * result to a callback. loadLrc starts an AsyncTask that reads a non-empty file at the chapter's
 * cache path. If there is no such file and the network is up, it downloads the chapter's LRC URL
 * into that path and parses the saved copy. parseLrc turns matching lines into LrcLine items and
 * links each item's end time and end progress to the start of the next item. It also reads a
 * chapter index range from lines ending in ")". The callback hears onStart, then onResponse or
 * onFailure, then onFinish.
 */
package com.alnedex.hmreader.app.book.model;

import android.os.AsyncTask;

import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.util.DateTimeUtil;
import com.iflytek.lab.util.FileUtils;
import com.iflytek.lab.util.IflyHelper;
import com.iflytek.lab.util.ListUtils;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.bean.AudioChapter;
import com.alnedex.hmreader.app.bean.AudioLrc;
import com.alnedex.hmreader.common.base.HMApp;
import com.alnedex.hmreader.common.storage.ChapterFileStore;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class AudioLrcLoader {

    /**
     * Each call creates and starts a new task. The callback may be null: the load still runs, but
     * nothing is reported.
     */
    public void loadLrc(AudioChapter chapter, ActionCallback<AudioLrc> callback) {
        new LrcLoadTask(chapter, callback).execute();
    }

    /**
     * One task per load. It holds the chapter and the callback, its background step returns null
     * on any failure, and deliverLrc turns that null into onFailure.
     */
    private class LrcLoadTask extends AsyncTask<Void, Void, AudioLrc> {

        private AudioChapter chapter;

        private ActionCallback<AudioLrc> callback;

        LrcLoadTask(AudioChapter chapter, ActionCallback<AudioLrc> callback) {
            this.chapter = chapter;
            this.callback = callback;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if(callback != null){
                callback.onStart();
            }
        }

        @Override
        protected AudioLrc doInBackground(Void... data) {
            return loadLrcInBackground(data);
        }

        @Override
        protected void onPostExecute(AudioLrc audioLrc) {
            deliverLrc(audioLrc);
        }

        /**
         * Returns null, not an exception, when there is no cached file and no network, or when
         * reading, downloading or parsing throws. A file of length 0 counts as missing and is
         * downloaded again.
         */
        protected AudioLrc loadLrcInBackground(Void... data){
            try {
                String cachePath = ChapterFileStore.getInstance().getLrcPath(chapter.getBookId(), chapter.getChapterId());
                File chapterFile = new File(cachePath);
                if (chapterFile.exists() && chapterFile.length() > 0) {
                    return parseLrc(chapter, new FileInputStream(cachePath));
                } else if (IflyHelper.isConnectNetwork(HMApp.getApp())) {
                    String lrcUrl = chapter.absoluteLrcUrl();
                    URL lrcURL = new URL(lrcUrl);
                    // One minute in milliseconds, used for both the connect timeout and the read
                    // timeout.
                    int timeout = 1000 * 60;
                    HttpURLConnection urlConn = (HttpURLConnection) lrcURL.openConnection();
                    urlConn.setConnectTimeout(timeout);
                    urlConn.setReadTimeout(timeout);
                    byte[] buffer = new byte[10240];
                    int cnt;
                    // The cache directory may not exist yet, so mkdirs creates it before the
                    // output stream opens the file.
                    chapterFile.getParentFile().mkdirs();
                    FileOutputStream fileOutputStream = new FileOutputStream(chapterFile);
                    // If the copy fails partway, the partial file is closed and deleted, so a
                    // later call does not read a cut-off file as a valid cache. The exception is
                    // then rethrown to the outer catch, which yields null.
                    try {
                        while ((cnt = urlConn.getInputStream().read(buffer)) > -1) {
                            fileOutputStream.write(buffer, 0, cnt);
                        }
                    } catch (Exception e) {
                        fileOutputStream.close();
                        chapterFile.delete();
                        throw e;
                    }
                    fileOutputStream.close();
                    urlConn.disconnect();
                    // Parses the saved file rather than the network stream, so cached and
                    // downloaded data go through the same parsing.
                    return parseLrc(chapter, new FileInputStream(chapterFile));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * When a callback is set, it gets exactly one of onResponse or onFailure, then onFinish. A
         * null result becomes a failure with code "9999" and a localized message.
         */
        protected void deliverLrc(AudioLrc audioLrc) {
            if (callback != null) {
                if (audioLrc != null) {
                    callback.onResponse(audioLrc);
                } else {
                    callback.onFailure(new
                            IflyException("9999", HMApp.getApp().getString(R.string.audio_lrc_error)));
                }
                callback.onFinish();
            }
        }

    }

    /**
     * Builds items in file order. An item's text is the part of its own line after the last ")",
     * plus the part after the last "]" of any following non-item line that contains "]". That text
     * is set only when the next item arrives or the input ends. Returns null when no line parses
     * as an item, even if a chapter range was read.
     */
    private AudioLrc parseLrc(AudioChapter chapter, InputStream lrcInputStream) {
        AudioLrc audioLrc = new AudioLrc();
        List<AudioLrc.LrcLine> items = new ArrayList<>();
        BufferedReader reader = new BufferedReader(new InputStreamReader(lrcInputStream));
        String rawData;
        StringBuilder rawContent = new StringBuilder();
        StringBuilder line = new StringBuilder();
        try {
            while ((rawData = reader.readLine()) != null) {
                rawContent.append(rawData).append("/r/n");
                // A line with "-" that ends in ")" is read as a range. For "(3.10-5.20)", the part
                // before "-" without "(" gives from index 3, and the part after "-" without ")"
                // gives to index 5. Only the integer before each "." is kept, and a later range
                // line overwrites an earlier one. A non-integer here throws to the outer catch,
                // which stops reading the rest of the stream.
                if (rawData.contains("-") && ")".equals(rawData.substring(rawData.length() - 1))) {
                    String from = rawData.split("-")[0].replace("(", "");
                    String[] fromR = from.split("\\.");
                    String to = rawData.split("-")[1].replace(")", "");
                    String[] toR = to.split("\\.");
                    int page = Integer.parseInt(fromR[0]);
                    audioLrc.setFromChapterIndex(page);
                    audioLrc.setToChapterIndex(Integer.parseInt(toR[0]));
                }
                if (isLrcLine(rawData)) {
                    AudioLrc.LrcLine item = parseLrcLine(rawData);
                    if (item != null) {
                        if (!items.isEmpty()) {
                            AudioLrc.LrcLine lastItem = items.get(items.size() - 1);
                            // When a new item starts, the previous item ends at the new item's
                            // start time. If the new item is in a later chapter, the previous one
                            // gets toProgress 100.0 and the new one gets fromProgress 0.0.
                            // Otherwise the previous one ends at the new item's start progress.
                            lastItem.setTo(item.getFrom());
                            if (lastItem.getChapterIndex() < item.getChapterIndex()) {
                                lastItem.setToProgress(100.0f);
                                item.setFromProgress(0.0f);
                            } else {
                                lastItem.setToProgress(item.getFromProgress());
                            }
                            lastItem.setText(line.toString());
                        }
                        // Clears the text collected for the previous item, then starts the new
                        // item's text with what follows the last ")" on its line.
                        line.setLength(0);
                        line.append(rawData.substring(rawData.lastIndexOf(")") + 1));
                        items.add(item);
                    }
                } else if (rawData.contains("]")) {
                    line.append(rawData.substring(rawData.lastIndexOf("]") + 1));
                }
            }
            // No line follows the last one: it keeps its text and runs to the end of the
            // recording and of its chapter.
            if (!items.isEmpty()) {
                AudioLrc.LrcLine lastItem = items.get(items.size() - 1);
                lastItem.setTo(Long.MAX_VALUE);
                lastItem.setToProgress(100.0f);
                lastItem.setText(line.toString());
            }
            // Writes the collected raw text to the cache path only when no file is there yet, so
            // an existing cache file is never overwritten here.
            String cachePath = ChapterFileStore.getInstance().getLrcPath(chapter.getBookId(), chapter.getChapterId());
            if (!new File(cachePath).exists()) {
                FileUtils.writeDataToFile(cachePath, rawContent.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (ListUtils.isEmpty(items)) {
            audioLrc = null;
        } else {
            audioLrc.setLrcItemList(items);
        }
        return audioLrc;
    }

    /**
     * 解析单行lrc
     */
    private AudioLrc.LrcLine parseLrcLine(String lrcLine) {
        // Splits on "](" into a time part and a position part; any other shape returns null. For
        // "[01:02:03](4.25)", the time part has three fields, so time becomes "01:02" and from is
        // timeStringToMills("01:02"). The position "4.25" gives chapter index 4 and progress 25 /
        // 100 = 0.25, used as both progress and start progress. A time part without ":" throws out
        // of this method.
        AudioLrc.LrcLine item = new AudioLrc.LrcLine();
        String[] one = lrcLine.split("]\\(");
        if (one.length == 2) {
            String[] time = one[0].replace("[", "").trim().split(":");
            if (time.length == 3) {
                item.setTime(time[0] + ":" + time[1]);
            }
            item.setFrom(DateTimeUtil.timeStringToMills(time[0] + ":" + time[1]));
            String[] pageIndex = one[1].split("\\)")[0].trim().split("\\.");
            // A position without exactly one ".", or with a part that is not an integer, leaves
            // the fields not yet set at their defaults. The item is still returned.
            if (pageIndex.length == 2) {
                try {
                    int pageId = Integer.parseInt(pageIndex[0]);
                    item.setChapterIndex(pageId);
                    int p = Integer.parseInt(pageIndex[1]);
                    float progress = p * 1.0f / 100;
                    item.setProgress(progress);
                    item.setFromProgress(progress);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            return null;
        }
        return item;
    }

    /**
     * A line counts as an item only if it holds all four bracket characters "[", "]", "(" and ")",
     * and its characters at positions 11 to 16 parse as a double. A line shorter than 17
     * characters throws inside the try and yields false.
     */
    private boolean isLrcLine(String line) {
        boolean result = false;
        if (line != null) {
            if (line.contains("[") && line.contains("]") && line.contains("(") && line.contains(")")) {
                try {
                    Double.parseDouble(line.substring(11, 17));
                    result = true;
                } catch (Exception e) {
                    result = false;
                }
            }
        }
        return result;
    }

}
