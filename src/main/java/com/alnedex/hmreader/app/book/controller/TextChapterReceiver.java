/*
 * Unpacks a chapter id and a serialized text chapter from a broadcast and passes both to the
 * activity's onTextChapterChanged.
 */
package com.alnedex.hmreader.app.book.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.alnedex.hmreader.app.bean.TextChapter;

class TextChapterReceiver extends BroadcastReceiver {
    final BookReadActivity_ activity;

    TextChapterReceiver(BookReadActivity_ activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // With no extras an empty Bundle is used, giving id 0 and a null chapter; the cast also
        // accepts null.
        Bundle bundle = intent.getExtras() == null ? new Bundle() : intent.getExtras();
        int chapterId = bundle.getInt("chapterId");
        TextChapter textChapter = (TextChapter) bundle.getSerializable("textChapter");
        activity.onTextChapterChanged(chapterId, textChapter);
    }
}
