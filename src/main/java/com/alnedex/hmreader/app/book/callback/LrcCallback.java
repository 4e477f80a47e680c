/*
 * Hooks for loading an AudioLrc: start and end notices, the loaded lyrics object, or an error.
 */
package com.alnedex.hmreader.app.book.callback;

import com.iflytek.lab.exception.IflyException;
import com.alnedex.hmreader.app.bean.AudioLrc;

public interface LrcCallback {

    void onLrcLoadStart();

    void onLrcLoadEnd();

    void onLrcLoaded(AudioLrc lrc);

    void onLrcError(IflyException exception);
}
