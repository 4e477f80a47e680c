/*
 * Hands the audio chapter carried by a broadcast to the reading activity's onAudioChapterChanged.
 */
package com.alnedex.hmreader.app.book.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.alnedex.hmreader.app.bean.AudioChapter;

class AudioChapterReceiver extends BroadcastReceiver {
    final BookReadActivity_ activity;

    AudioChapterReceiver(BookReadActivity_ activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Missing extras become an empty Bundle, so the chapter read below is null rather than the
        // lookup failing.
        Bundle bundle = intent.getExtras() == null ? new Bundle() : intent.getExtras();
        AudioChapter audioChapter = bundle.getParcelable("audioChapter");
        activity.onAudioChapterChanged(audioChapter);
    }
}
