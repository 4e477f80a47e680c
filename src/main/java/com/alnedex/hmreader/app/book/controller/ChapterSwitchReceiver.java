/*
 * Unpacks a chapter-switch broadcast into a text chapter, an audio chapter, a switched flag and a
 * player type, and passes all four to the activity's onChapterSwitched.
 */
package com.alnedex.hmreader.app.book.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.alnedex.hmreader.app.bean.AudioChapter;
import com.alnedex.hmreader.app.bean.TextChapter;

class ChapterSwitchReceiver extends BroadcastReceiver {
    final BookReadActivity2_ activity;

    ChapterSwitchReceiver(BookReadActivity2_ activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // With no extras an empty Bundle is used, giving null chapters, false for switched and 0
        // for the player type.
        Bundle bundle = intent.getExtras() == null ? new Bundle() : intent.getExtras();
        TextChapter textChapter = (TextChapter) bundle.getSerializable("chapter");
        AudioChapter audioChapter = bundle.getParcelable("audio.chapter");
        boolean switched = bundle.getBoolean("key.switched");
        int playerType = bundle.getInt("player.type");
        activity.onChapterSwitched(textChapter, audioChapter, switched, playerType);
    }
}
