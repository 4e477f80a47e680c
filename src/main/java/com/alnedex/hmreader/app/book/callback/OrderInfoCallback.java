/*
 * Hooks for fetching OrderChapterInfo: start and end notices, the loaded order info, or an
 * IflyException.
 */
package com.alnedex.hmreader.app.book.callback;

import com.iflytek.lab.exception.IflyException;
import com.alnedex.hmreader.app.bean.OrderChapterInfo;

public interface OrderInfoCallback {

    void onOrderInfoLoaded(OrderChapterInfo orderChapterInfo);

    void onOrderError(IflyException exception);

    void onLoadStart();

    void onLoadEnd();
}
