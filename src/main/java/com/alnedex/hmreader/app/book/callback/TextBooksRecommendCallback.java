/*
 * Hooks for a recommended text books section: show and hide notices, the loaded
 * TextBooksRecommendedInfo, or an IflyException.
 */
package com.alnedex.hmreader.app.book.callback;

import com.iflytek.lab.exception.IflyException;
import com.alnedex.hmreader.app.bean.TextBooksRecommendedInfo;

public interface TextBooksRecommendCallback {

    void onShow();

    void onRecommendedLoaded(TextBooksRecommendedInfo recommendedInfo);

    void onHide();

    void onError(IflyException exception);
}
