/*
 * Queues a GET for the balances of the session's user id and passes each stage of the request to
 * the BalanceCallback: start, response, failure and finish. On a non-null response it copies the
 * balance and the VT9 balance onto UserSession.user before the callback hears them, so the session
 * already holds the new values when onBalanceLoaded runs.
 */
package com.alnedex.hmreader.app.mine.presenter;

import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.net.Request;
import com.iflytek.lab.net.RequestManager;
import com.alnedex.hmreader.app.bean.BalanceInfo;
import com.alnedex.hmreader.app.bean.User;
import com.alnedex.hmreader.app.mine.callback.BalanceCallback;
import com.alnedex.hmreader.common.config.ApiUrls;
import com.alnedex.hmreader.common.util.UserSession;

/**
 * Loads the user's balances, keeps them on the session's user and tells the callback.
 */
public class BalanceLoader {

    private final BalanceCallback callback;

    public BalanceLoader(BalanceCallback callback) {
        this.callback = callback;
    }

    public void load() {
        // The user id is read when load runs; the call returns at once, and the callback methods
        // run as the request proceeds.
        RequestManager.getInstance().enqueue(Request.newInstance().get()
                .url(ApiUrls.getBalanceUrl())
                .addParams("userId", UserSession.getUserId())
                .callback(new ActionCallback<BalanceInfo>() {
                    @Override
                    public void onStart() {
                        callback.onStart();
                    }

                    @Override
                    public void onResponse(BalanceInfo info) {
                        // A null answer leaves the session untouched but is still passed to
                        // onBalanceLoaded, so the callback receives null in that case.
                        if (info != null) {
                            // With no user object yet, a new one holding only the session's user
                            // id is made, so the balances have somewhere to be stored.
                            if (UserSession.user == null) {
                                UserSession.user = new User();
                                UserSession.user.userId = UserSession.getUserId();
                            }
                            UserSession.user.setBalance(info.getBalance());
                            UserSession.user.setVt9Balance(info.getVt9Balance());
                        }
                        callback.onBalanceLoaded(info);
                    }

                    @Override
                    public void onFailure(IflyException e) {
                        // Failures go only to onError, and the session keeps the balances it had
                        // before.
                        callback.onError(e);
                    }

                    @Override
                    public void onFinish() {
                        callback.onFinish();
                    }
                }));
    }
}
