/*
 * Runs on the main thread through the loader's handler. It stores one loaded text chapter in
 * loader.textChapters under its chapter id, then asks the loader for the next chapter index of the
 * lrc range.
 */
package com.alnedex.hmreader.app.book.chapter;

import android.util.Log;

import com.alnedex.hmreader.app.bean.TextChapter;

class LrcChapterPoster implements Runnable {

    final TextForLrcCallback owner;
    final TextChapter chapter;

    LrcChapterPoster(TextForLrcCallback owner, TextChapter chapter) {
        this.owner = owner;
        this.chapter = chapter;
    }

    @Override
    public void run() {
        owner.loader.textChapters.put(chapter.getChapterId(), chapter);
        Log.d("jdoe", "加载文本[" + chapter.getChapterId() + "]成功, 开始加载下一项");
        owner.loader.loadTextForLrc(owner.lrc, owner.audioChapter, owner.chapterInfos, owner.chapterIndex + 1);
    }

}
