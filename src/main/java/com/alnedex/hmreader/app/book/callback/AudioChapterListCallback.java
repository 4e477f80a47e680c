/*
 * Declares the hooks a caller implements to follow a chapter-list load of AudioChapter items:
 * start, end, the loaded list, or an IflyException.
 */
package com.alnedex.hmreader.app.book.callback;

import com.iflytek.lab.exception.IflyException;
import com.alnedex.hmreader.app.bean.AudioChapter;

import java.util.List;

public interface AudioChapterListCallback {

    void onChapterListError(IflyException exception);

    void onChaptersLoaded(List<AudioChapter> chapters);

    void onChapterListLoadStart();

    void onChapterListLoadEnd();
}
