/*
 * An AsyncTask that runs layoutPages on every chapter in the BookView's chapterCache off the UI
 * thread. Afterwards, on the UI thread, it flips the view to the given offset in the current
 * chapter. The first Integer argument is returned unchanged as the result, which carries the
 * offset from execute to onPostExecute.
 */
package com.alnedex.hmreader.common.widget;

import android.os.AsyncTask;

import com.alnedex.hmreader.app.bean.TextChapter;

class LayoutChaptersTask extends AsyncTask<Integer, Void, Integer> {
    final BookView bookView;


    LayoutChaptersTask(BookView bookView) {
        this.bookView = bookView;
    }

    @Override
    protected Integer doInBackground(Integer... params) {
        return layoutChapters(params);
    }


    @Override
    protected void onPostExecute(Integer position) {
        reportProgress(position);
    }


    protected Integer layoutChapters(Integer... startPosition) {
        for (int i = 0; i < bookView.chapterCache.size(); i++) {
            ((TextChapter) bookView.chapterCache.valueAt(i)).layoutPages();
        }

        // Only the first argument is read, so callers must pass at least one value to execute.
        return startPosition[0];
    }

    protected void reportProgress(Integer startPosition) {
        // The flip happens only when currentChapterId is still in the cache. Otherwise the
        // relayout ends without moving the view.
        if (bookView.chapterCache != null && bookView.chapterCache.get(bookView.currentChapterId) != null) {
            bookView.flipToOffset(((TextChapter) bookView.chapterCache.get(bookView.currentChapterId)).getChapterId(),
                    startPosition);
        }
    }
}
