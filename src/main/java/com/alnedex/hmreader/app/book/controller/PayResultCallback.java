/*
 * Receives the pay screen's result for LoadChapterTask. Only on RESULT_OK does it resume the
 * deferred chapter load, using the task's arguments and the controller's current loaderListener;
 * any other result code leaves the chapter unloaded.
 */
package com.alnedex.hmreader.app.book.controller;

import android.app.Activity;
import android.content.Intent;

import com.alnedex.hmreader.app.book.chapter.TextChapterCache;
import com.alnedex.hmreader.common.base.ResultCallback;

class PayResultCallback implements ResultCallback {

    final LoadChapterTask task;
    final TextChapterCache fetcher;

    PayResultCallback(LoadChapterTask task, TextChapterCache fetcher) {
        this.task = task;
        this.fetcher = fetcher;
    }

    @Override
    public void onResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            fetcher.loadChapter(task.book.getBookId(), task.book.getContentId(), task.chapterId, task.book.isVt9Book(), "", task.position, task.navCallback.controller.loaderListener);
        }
    }
}
