/*
 * Relays a recommended-books response, or its failure, from BookApiClient to the RecommendCallback
 * held by the BookRecommendLoader that created it, and does nothing when that callback is null.
 */
package com.alnedex.hmreader.app.book.chapter;

import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.exception.IflyException;
import com.alnedex.hmreader.app.bean.BookRecommendReturn;

class BookRecommendCallback extends ActionCallback<BookRecommendReturn> {

    final BookRecommendLoader loader;

    BookRecommendCallback(BookRecommendLoader loader) {
        this.loader = loader;
    }

    @Override
    public void onResponse(BookRecommendReturn obj) {
        onRecommend((BookRecommendReturn) obj);
    }

    /**
     * The loader's callback field is read when the reply arrives, not when the request was made.
     */
    public void onRecommend(BookRecommendReturn result) {
        if (loader.callback != null) {
            loader.callback.onRecommendLoaded(result);
        }
    }

    @Override
    public void onFailure(IflyException e) {
        if (loader.callback != null) {
            loader.callback.onError(e);
        }
    }

}
