/*
 * Purchase reporting contract: reportStart, and reportResult with a success flag, the order info
 * and a possible exception.
 */
package com.alnedex.hmreader.app.book.callback;

import com.iflytek.lab.exception.IflyException;
import com.alnedex.hmreader.app.bean.OrderChapterInfo;

public interface OrderCallback {

    void reportStart();

    void reportResult(boolean ok, OrderChapterInfo orderChapterInfo, IflyException exception);

}
