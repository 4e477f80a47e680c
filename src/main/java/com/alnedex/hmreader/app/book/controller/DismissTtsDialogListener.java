/*
 * Click handler for the audio-to-TTS dialog that dismisses it and writes an empty string under the
 * audio_to_tts_book_id preference, overwriting any stored value.
 */
package com.alnedex.hmreader.app.book.controller;

import android.view.View;

import com.iflytek.lab.dialog.AlertDialog;
import com.iflytek.lab.util.PreferenceUtils;

class DismissTtsDialogListener implements AlertDialog.OnClickListener {
    final BookReadController controller;

    DismissTtsDialogListener(BookReadController controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(View clickView) {
        controller.audioToTtsDialog.dismiss();
        PreferenceUtils.getInstance().putString("audio_to_tts_book_id", "");
    }
}
