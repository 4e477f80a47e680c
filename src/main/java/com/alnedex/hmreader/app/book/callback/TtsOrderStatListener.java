/*
 * Implements OrderCallback by logging only the order result to ActivityLogger; reportStart does
 * nothing. The event set is picked at report time: listen events while TTSService reports it is
 * running, read events otherwise, always with book type "1".
 */
package com.alnedex.hmreader.app.book.callback;

import com.iflytek.lab.exception.IflyException;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.OrderChapterInfo;
import com.alnedex.hmreader.common.tts.TTSService;
import com.alnedex.hmreader.common.util.ActivityLogger;

public class TtsOrderStatListener implements OrderCallback {

    private Book book;
    private String sourceTag;
    private String extraTag;

    public TtsOrderStatListener(Book book, String sourceTag, String extraTag) {
        this.book = book;
        this.sourceTag = sourceTag;
        this.extraTag = extraTag;
    }

    @Override
    public void reportStart() {
    }

    /**
     * Success logs code "0000"; failure logs the exception's code. Exceptions thrown while logging
     * are caught and printed.
     */
    @Override
    public void reportResult(boolean ok, OrderChapterInfo orderChapterInfo, IflyException exception) {
        String chargeMode = book.getChargeMode();
        if (ok) {
            try {
                // Checked on each call, so the same listener may log listen or read events
                // depending on the TTS state at that moment.
                if (TTSService.isRunning()) {
                    ActivityLogger.logListenOrderResult(book.getBookId(), "1", chargeMode, sourceTag, extraTag, "0000");
                } else {
                    ActivityLogger.logReadOrderResult(book.getBookId(), "1", chargeMode, sourceTag, extraTag, "0000");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                if (TTSService.isRunning()) {
                    ActivityLogger.logListenOrderResult(book.getBookId(), "1", chargeMode, sourceTag, extraTag, exception.getCode());
                } else {
                    ActivityLogger.logReadOrderResult(book.getBookId(), "1", chargeMode, sourceTag, extraTag,exception.getCode());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
