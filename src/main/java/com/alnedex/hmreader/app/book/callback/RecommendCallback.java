/*
 * Delivers either a loaded BookRecommendReturn or an IflyException for a recommendation request.
 */
package com.alnedex.hmreader.app.book.callback;

import com.iflytek.lab.exception.IflyException;
import com.alnedex.hmreader.app.bean.BookRecommendReturn;

public interface RecommendCallback {

    void onRecommendLoaded(BookRecommendReturn bookRecommendReturn);

    void onError(IflyException exception);
}
