/*
 * Keeps the purchase dialog's pay view current when a balance arrives. It redraws using the charge
 * info for the selected scope, then passes the balance on to an optional wrapped callback. Start,
 * error and finish events are dropped and not forwarded.
 */
package com.alnedex.hmreader.app.book.controller;

import com.iflytek.lab.exception.IflyException;
import com.alnedex.hmreader.app.bean.BalanceInfo;
import com.alnedex.hmreader.app.mine.callback.BalanceCallback;

class BalanceRefreshCallback implements BalanceCallback {

    final BuyDialogActivity dialog;
    final BalanceCallback balanceCallback;

    BalanceRefreshCallback(BuyDialogActivity dialog, BalanceCallback balanceCallback){
        this.dialog = dialog;
        this.balanceCallback = balanceCallback;
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onBalanceLoaded(BalanceInfo balance) {
        // The dialog's balance and payPrice_ fields are recomputed here before the wrapped
        // callback runs.
        dialog.refreshPayView(dialog.findChargeInfo());
        if (balanceCallback != null) {
            balanceCallback.onBalanceLoaded(balance);
        }
    }

    @Override
    public void onError(IflyException e) {

    }

    @Override
    public void onFinish() {

    }
}
