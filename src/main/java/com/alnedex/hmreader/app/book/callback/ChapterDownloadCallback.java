/*
 * Follows a text-chapter download job through start, loaded TextChapterDownloadInfo items, an
 * IflyException error, and finish.
 */
package com.alnedex.hmreader.app.book.callback;

import com.iflytek.lab.exception.IflyException;
import com.alnedex.hmreader.app.bean.TextChapterDownloadInfo;

import java.util.List;

public interface ChapterDownloadCallback {

    void onStart();

    void onError(IflyException exception);

    void onChaptersLoaded(List<TextChapterDownloadInfo> chapters);

    void onFinish();
}
