/*
 * Extends BaseCallback with the two results of a font list load: the loaded Font list or an
 * IflyException.
 */
package com.alnedex.hmreader.app.book.callback;

import com.iflytek.lab.exception.IflyException;
import com.alnedex.hmreader.app.bean.Font;
import com.alnedex.hmreader.common.base.BaseCallback;

import java.util.List;

public interface FontListCallback extends BaseCallback {

    void onError(IflyException exception);

    void onFontsLoaded(List<Font> fonts);
}
