/*
 * Hooks for loading a text chapter catalogue: start and end notices, the list of TextChapterInfo
 * entries, or an IflyException on failure.
 */
package com.alnedex.hmreader.app.book.callback;

import com.iflytek.lab.exception.IflyException;
import com.alnedex.hmreader.app.bean.TextChapterInfo;

import java.util.List;

public interface TextChapterListCallback {

    void onChapterInfosError(IflyException exception);

    void onChapterInfosLoaded(List<TextChapterInfo> chapterInfos);

    void onChapterInfosLoadStart();

    void onChapterInfosLoadEnd();
}
