/*
 * Click handler for the audio-to-TTS dialog that dismisses it, sends a local broadcast to start
 * TTS listening for the stored book id and chapter index, and clears the audio_to_tts_book_id
 * preference.
 */
package com.alnedex.hmreader.app.book.controller;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.iflytek.lab.dialog.AlertDialog;
import com.iflytek.lab.util.PreferenceUtils;
import com.alnedex.hmreader.app.bean.Book;

class StartTtsListenListener implements AlertDialog.OnClickListener {
    final BookReadController controller;
    final Book book;
    final int chapterIndex;

    StartTtsListenListener(BookReadController controller, Book book, int chapterIndex) {
        this.controller = controller;
        this.book = book;
        this.chapterIndex = chapterIndex;
    }

    @Override
    public void onClick(View clickView) {
        controller.audioToTtsDialog.dismiss();
        // LocalBroadcastManager delivers the intent only to receivers registered in this app's
        // process for this action string.
        Intent intent = new Intent("com.iflytek.ggread.ACTION_TTS_LISTEN_START");
        intent.putExtra("bookId", book.getBookId());
        intent.putExtra("chapterIndex", chapterIndex);
        LocalBroadcastManager.getInstance(controller).sendBroadcast(intent);
        PreferenceUtils.getInstance().putString("audio_to_tts_book_id", "");
    }
}
