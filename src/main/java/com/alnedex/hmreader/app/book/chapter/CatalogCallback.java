/*
 * Handles the book catalog result for BookChapterLoader. It starts a book sync when loading begins
 * and reports the catalog or its failure to the TextLoadListener. For a non-empty catalog it moves
 * on to choosing and loading a chapter, and in listening mode it also starts the audio catalog
 * check.
 */
package com.alnedex.hmreader.app.book.chapter;

import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.util.ListUtils;
import com.alnedex.hmreader.app.bean.TextChapterInfo;
import com.alnedex.hmreader.app.book.callback.TextChapterListCallback;
import com.alnedex.hmreader.app.mine.presenter.BookSyncPresenter;

import java.util.List;

class CatalogCallback implements TextChapterListCallback {

    final BookChapterLoader loader;
    final boolean isText;

    CatalogCallback(BookChapterLoader loader, boolean isText) {
        this.loader = loader;
        this.isText = isText;
    }

    @Override
    public void onChapterInfosLoadStart() {
        // Reads loader.book without a null check; loadCatalog returns early for a null book, so no
        // request is made then.
        new BookSyncPresenter(null).sync(loader.book.bookId);
    }

    @Override
    public void onChapterInfosLoaded(List<TextChapterInfo> textChapterInfoList) {
        boolean hasNull = ListUtils.isEmpty(textChapterInfoList);
        // Only an unset count of 0 is overwritten, so a stored chapter count survives reloads.
        if (!hasNull && loader.book != null && loader.book.getLatestChapterCount() == 0) {
            loader.book.setLatestChapterCount(textChapterInfoList.size());
        }
        // An empty catalog is reported as a failure with an error; a non-empty one as a success
        // without an error.
        if (loader.textListener != null) {
            IflyException error = hasNull ? new IflyException("-1", "目录为空") : null;
            loader.textListener.onCatalogLoaded(loader, !hasNull, textChapterInfoList, error);
        }
        if (!hasNull) {
            if (isText) {
                loader.loadChapterTexts(textChapterInfoList, isText);
            } else {
                loader.loadAudioCatalog();
                loader.loadChapterTexts(textChapterInfoList, isText);
            }
        }
    }

    @Override
    public void onChapterInfosError(IflyException error) {
        // A load error skips chapter selection entirely.
        if (loader.textListener != null) {
            loader.textListener.onCatalogLoaded(loader, false, null, error);
        }
    }

    @Override
    public void onChapterInfosLoadEnd() {

    }

}
