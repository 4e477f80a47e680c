/*
 * Declares how a caller hears about loading a list of Anchor voices: start and end notices, the
 * loaded list, or an IflyException.
 */
package com.alnedex.hmreader.app.book.callback;

import com.iflytek.lab.exception.IflyException;
import com.alnedex.hmreader.app.bean.Anchor;

import java.util.List;

public interface AnchorListCallback {

    void onAnchorLoadFailed(IflyException exception);

    void onAnchorsLoaded(List<Anchor> anchors);

    void onAnchorLoadStart();

    void onAnchorLoadEnd();
}
