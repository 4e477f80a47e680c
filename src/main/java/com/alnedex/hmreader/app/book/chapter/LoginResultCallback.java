/*
 * Waits for the login screen opened for an unpaid chapter. When it returns RESULT_OK, it runs
 * chapter selection and text loading again with the same catalog and mode; any other result leaves
 * the chapter unloaded.
 */
package com.alnedex.hmreader.app.book.chapter;

import android.app.Activity;
import android.content.Intent;

import com.alnedex.hmreader.app.bean.TextChapterInfo;
import com.alnedex.hmreader.common.base.ResultCallback;

import java.util.List;

class LoginResultCallback implements ResultCallback {

    final BookChapterLoader loader;
    final List<TextChapterInfo> chapterInfos;
    final boolean isText;

    LoginResultCallback(BookChapterLoader loader, List<TextChapterInfo> chapterInfos, boolean isText) {
        this.loader = loader;
        this.chapterInfos = chapterInfos;
        this.isText = isText;
    }

    @Override
    public void onResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            loader.loadChapterTexts(chapterInfos, isText);
        }
    }
}
