/*
 * Dialog click handler that declines switching from audio to text-to-speech. It dismisses the
 * owner's ttsDialog and clears the stored audio_to_tts_book_id preference.
 */
package com.alnedex.hmreader.app.book.controller;

import android.view.View;

import com.iflytek.lab.dialog.AlertDialog;
import com.iflytek.lab.util.PreferenceUtils;

class CancelTtsListener implements AlertDialog.OnClickListener {
    final BookReadActivity owner;

    CancelTtsListener(BookReadActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        ((BookReadActivity) owner).ttsDialog.dismiss();
        PreferenceUtils.getInstance().putString("audio_to_tts_book_id", "");
    }
}
