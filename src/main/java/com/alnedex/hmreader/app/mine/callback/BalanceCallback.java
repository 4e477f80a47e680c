/*
 * Callback for one balance load, delivering the BalanceInfo or an IflyException, plus start and
 * finish notifications.
 */
package com.alnedex.hmreader.app.mine.callback;

import com.iflytek.lab.exception.IflyException;
import com.alnedex.hmreader.app.bean.BalanceInfo;

public interface BalanceCallback {
    void onBalanceLoaded(BalanceInfo balanceInfo);

    void onError(IflyException e);

    void onStart();

    void onFinish();
}
