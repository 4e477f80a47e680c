/*
 * Tells the activity to move to the next chapter, passing along whether the broadcast marks the
 * request as coming from the user.
 */
package com.alnedex.hmreader.app.book.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

class NextChapterReceiver extends BroadcastReceiver {
    final BookReadActivity_ activity;

    NextChapterReceiver(BookReadActivity_ activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras() == null ? new Bundle() : intent.getExtras();
        // Defaults to false when the extra, or the whole extras bundle, is missing.
        boolean isFromUser = bundle.getBoolean("nextChapterFromUser");
        activity.onNextChapter(isFromUser);
    }
}
