/*
 * Collects statistics records as text lines in memory and appends them to a log file when flush()
 * is called. Begin and end calls share the started map: the begin call stores the current time
 * under a prefixed key, and the end call removes it to compute the duration, so an end is recorded
 * only when a begin came first. Every public logging method goes through record(), which formats
 * one line and queues it in pending; flush() then drains pending and writes it in a background
 * task.
 */
package com.alnedex.hmreader.common.util;

import com.iflytek.lab.IflyApplication;
import com.iflytek.lab.util.CommonExecutor;
import com.iflytek.lab.util.Logging;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's statistics: pages shown (with their time on screen), events (with their duration when
 * begun and ended) and the reading, listening, purchase and campaign events. Each record is kept
 * in memory and flush() appends them to files/stats/events.log, one line each; nothing is sent.
 */
public class ActivityLogger {

    private static final String TAG = "ActivityLogger";
    /**
     * Formatted lines waiting for flush(); every access is synchronized on the list itself.
     */
    private static final List<String> pending = new ArrayList<String>();
    /**
     * Start times in wall-clock milliseconds, keyed "page:<name>" or "event:<name>" so that a page
     * and an event with the same name do not collide; a second start before the end replaces the
     * first time.
     */
    private static final Map<String, Long> started = new HashMap<String, Long>();

    /**
     * A null page is ignored, so its onPageEnd finds nothing and records nothing.
     */
    public static void onPageStart(String page) {
        if (page != null) {
            synchronized (started) {
                started.put("page:" + page, System.currentTimeMillis());
            }
        }
    }

    /**
     * The start time is removed as it is read, so a repeated onPageEnd records nothing; a page
     * started at 1000 and ended at 4500 records duration 3500.
     */
    public static void onPageEnd(String page) {
        Long start = page == null ? null : take("page:" + page);
        if (start != null) {
            record("PAGE_END", null, "page", page, "duration", System.currentTimeMillis() - start);
        }
    }

    public static void onEvent(String event, Map<String, String> params) {
        record(event, params);
    }

    /**
     * The BEGIN line is recorded at once and the time is kept so that onEventEnd can add the
     * duration; the begin params are not carried over to the END record.
     */
    public static void onEventBegin(String event, Map<String, String> params) {
        synchronized (started) {
            started.put("event:" + event, System.currentTimeMillis());
        }
        record(event + "_BEGIN", params);
    }

    /**
     * Without a matching onEventBegin, nothing is recorded.
     */
    public static void onEventEnd(String event) {
        Long start = take("event:" + event);
        if (start != null) {
            record(event + "_END", null, "duration", System.currentTimeMillis() - start);
        }
    }

    public static void logReadStart(String bookId, String bookType, String chapterId) {
        record("EVENT_READ_START", null, "bookId", bookId, "bookType", bookType, "chapterId", chapterId);
    }

    public static void logChapterDownload(String bookId, String bookType, String chapter) {
        record("EVENT_CHAPTER_DOWNLOAD", null, "bookId", bookId, "bookType", bookType, "chapter", chapter);
    }

    public static void onAudioOrderEvent(String bookId, String bookType) {
        record("EVENT_AUDIO_ORDER", null, "bookId", bookId, "bookType", bookType);
    }

    public static void onTextOrderEvent(String bookId, String bookType) {
        record("EVENT_TEXT_ORDER", null, "bookId", bookId, "bookType", bookType);
    }

    public static void logPurchase(String bookId, String bookType, Object price, Object balance) {
        record("EVENT_PURCHASE", null, "bookId", bookId, "bookType", bookType, "price", price, "balance", balance);
    }

    public static void logPurchaseDirect(String bookId, String bookType, Object price, Object balance) {
        record("EVENT_PURCHASE_DIRECT", null, "bookId", bookId, "bookType", bookType, "price", price, "balance", balance);
    }

    public static void logTtsPurchase(String bookId, String bookType, Object price, Object balance) {
        record("EVENT_TTS_PURCHASE", null, "bookId", bookId, "bookType", bookType, "price", price, "balance", balance);
    }

    public static void logTtsPurchaseDirect(String bookId, String bookType, Object price, Object balance) {
        record("EVENT_TTS_PURCHASE_DIRECT", null, "bookId", bookId, "bookType", bookType, "price", price, "balance", balance);
    }

    /**
     * Null arguments are not rejected; they appear as "null" in the line.
     */
    public static void logEnterBuyPage(String bookId, String bookType, String chargeMode, String count, Object amount, Object balance) {
        logBuyPage("EVENT_ENTER_BUY_PAGE", bookId, bookType, chargeMode, count, amount, balance);
    }

    public static void logEnterBuyPageByPlay(String bookId, String bookType, String chargeMode, String count, Object amount, Object balance) {
        logBuyPage("EVENT_ENTER_BUY_PAGE_BY_PLAY", bookId, bookType, chargeMode, count, amount, balance);
    }

    public static void logConfirmBuy(String bookId, String bookType, String chargeMode, String count, Object amount, Object balance) {
        logBuyPage("EVENT_CONFIRM_BUY", bookId, bookType, chargeMode, count, amount, balance);
    }

    public static void logConfirmBuyByPlay(String bookId, String bookType, String chargeMode, String count, Object amount, Object balance) {
        logBuyPage("EVENT_CONFIRM_BUY_BY_PLAY", bookId, bookType, chargeMode, count, amount, balance);
    }

    /**
     * Shared by the four buy-page loggers, which differ only in the event name.
     */
    private static void logBuyPage(String event, String bookId, String bookType, String chargeMode, String count, Object amount, Object balance) {
        record(event, null, "bookId", bookId, "bookType", bookType, "chargeMode", chargeMode, "count", count,
                "amount", amount, "balance", balance);
    }

    public static void logReadOrderResult(String bookId, String bookType, String chargeMode, String source, String extra, String code) {
        logOrderResult("EVENT_READ_ORDER_RESULT", bookId, bookType, chargeMode, source, extra, code);
    }

    public static void logListenOrderResult(String bookId, String bookType, String chargeMode, String source, String extra, String code) {
        logOrderResult("EVENT_LISTEN_ORDER_RESULT", bookId, bookType, chargeMode, source, extra, code);
    }

    public static void logReadAutoBuyResult(String bookId, String bookType, Object chapterId, String source, String extra, String code) {
        logOrderResult("EVENT_READ_AUTO_BUY_RESULT", bookId, bookType, chapterId, source, extra, code);
    }

    public static void logListenAutoBuyResult(String bookId, String bookType, Object chapterId, String source, String extra, String code) {
        logOrderResult("EVENT_LISTEN_AUTO_BUY_RESULT", bookId, bookType, chapterId, source, extra, code);
    }

    /**
     * The detail field carries the charge mode for order results and the chapter id for auto-buy
     * results.
     */
    private static void logOrderResult(String event, String bookId, String bookType, Object detail, String source, String extra, String code) {
        record(event, null, "bookId", bookId, "bookType", bookType, "detail", detail, "source", source, "extra", extra, "code", code);
    }

    public static void logReadAutoBuyStart(String bookId, String bookType, String chapterId, String source, String extra) {
        record("EVENT_READ_AUTO_BUY_START", null, "bookId", bookId, "bookType", bookType, "chapterId", chapterId, "source", source, "extra", extra);
    }

    public static void logListenAutoBuyStart(String bookId, String bookType, String chapterId, String source, String extra) {
        record("EVENT_LISTEN_AUTO_BUY_START", null, "bookId", bookId, "bookType", bookType, "chapterId", chapterId, "source", source, "extra", extra);
    }

    /**
     * Campaign events record only the source and the code.
     */
    public static void logActivityExposure(String source, String code) {
        record("EVENT_ACTIVITY_EXPOSURE", null, "source", source, "code", code);
    }

    public static void logActivityClick(String source, String code) {
        record("EVENT_ACTIVITY_CLICK", null, "source", source, "code", code);
    }

    public static void logActivityLinkOpen(String source, String code) {
        record("EVENT_ACTIVITY_LINK_OPEN", null, "source", source, "code", code);
    }

    public static void logActivityShare(String source, String code) {
        record("EVENT_ACTIVITY_SHARE", null, "source", source, "code", code);
    }

    /**
     * Appends the records kept so far to the log file, off the calling thread.
     */
    public static void flush() {
        final List<String> lines;
        // The lines are copied and cleared under the lock, then written outside it, so record() is
        // not held up by file I/O; lines recorded after the copy wait for the next flush.
        synchronized (pending) {
            // When there is no application yet, the lines stay queued instead of being dropped.
            if (pending.isEmpty() || IflyApplication.getApp() == null) {
                return;
            }
            lines = new ArrayList<String>(pending);
            pending.clear();
        }
        // The file is resolved on the calling thread; the stats folder is created inside the task.
        final File file = new File(IflyApplication.getApp().getFilesDir(), "stats/events.log");
        CommonExecutor.execute(new Runnable() {
            @Override
            public void run() {
                file.getParentFile().mkdirs();
                FileWriter writer = null;
                try {
                    // The true argument opens the file in append mode, so each flush adds to the
                    // earlier ones instead of replacing them.
                    writer = new FileWriter(file, true);
                    for (String line : lines) {
                        writer.write(line);
                        writer.write('\n');
                    }
                } catch (IOException e) {
                    // The copied lines were already cleared from pending, so if the write fails
                    // they are lost.
                    Logging.e(TAG, "flush failed: " + e.getMessage());
                } finally {
                    if (writer != null) {
                        try {
                            writer.close();
                        } catch (IOException ignored) {
                        }
                    }
                }
            }
        });
    }

    /**
     * Removes and returns the start time, or null when none was stored.
     */
    private static Long take(String key) {
        synchronized (started) {
            return started.remove(key);
        }
    }

    /**
     * One record: the time, the event, the given map and then the name-value pairs.
     */
    private static void record(String event, Map<String, String> params, Object... pairs) {
        // The params go in first, so the fixed pairs follow them in the output.
        Map<String, Object> values = new LinkedHashMap<String, Object>();
        if (params != null) {
            values.putAll(params);
        }
        // Pairs are read as name and value; a trailing odd element is skipped, and a pair
        // overwrites a name already given in params.
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            values.put(String.valueOf(pairs[i]), pairs[i + 1]);
        }
        // LinkedHashMap keeps insertion order, so record("X", null, "bookId", "7", "duration",
        // 1200L) gives "<millis> X {bookId=7, duration=1200}".
        String line = System.currentTimeMillis() + " " + event + " " + values;
        Logging.d(TAG, line);
        synchronized (pending) {
            pending.add(line);
        }
    }
}
