/*
 * Callback for a sign-in request: the implementer supplies the URL, then receives the SignInInfo
 * result or an IflyException, with start and finish notifications.
 */
package com.alnedex.hmreader.app.mine.callback;

import com.iflytek.lab.exception.IflyException;
import com.alnedex.hmreader.app.bean.SignInInfo;

public interface SignInCallback {
    void onStart();

    void onError(IflyException iflyException);

    void onFinish();

    void onSignInSuccess(SignInInfo signInfo);

    String getSignInUrl();
}
