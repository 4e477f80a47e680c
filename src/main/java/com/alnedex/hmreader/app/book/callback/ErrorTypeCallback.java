/*
 * Hooks for loading ErrorType entries: start and end, the loaded list, an IflyException error,
 * plus getTypeCount supplied by the implementer.
 */
package com.alnedex.hmreader.app.book.callback;

import com.iflytek.lab.exception.IflyException;
import com.alnedex.hmreader.app.bean.ErrorType;

import java.util.List;

public interface ErrorTypeCallback {

    void onError(IflyException exception);

    void onErrorTypesLoaded(List<ErrorType> errorTypes);

    int getTypeCount();

    void onLoadStart();

    void onLoadEnd();
}
