/*
 * Receives each loaded TextChapter together with an isNextChapter flag.
 */
package com.alnedex.hmreader.common.widget;

import com.alnedex.hmreader.app.bean.TextChapter;

public interface ChapterLoadListener {
    void onChapterLoaded(TextChapter chapter, boolean isNextChapter);
}
