/*
 * Follows loading a TextChapter with start, finish, loaded and error hooks, and asks the
 * implementer for a source id and name.
 */
package com.alnedex.hmreader.app.book.callback;

import com.iflytek.lab.exception.IflyException;
import com.alnedex.hmreader.app.bean.TextChapter;

public interface TextChapterCallback {

    void onChapterLoaded(TextChapter chapter);

    void onError(IflyException exception);

    String getSourceId();

    String getSourceName();

    void onStart();

    void onFinish();
}
