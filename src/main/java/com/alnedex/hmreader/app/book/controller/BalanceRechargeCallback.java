package com.alnedex.hmreader.app.book.controller;

import com.alnedex.hmreader.app.bean.BalanceInfo;
import com.alnedex.hmreader.app.mine.callback.BalanceCallback;
import com.iflytek.lab.exception.IflyException;

/**
 * The balance reloaded after a recharge from the buy sheet: the purchase goes on without another
 * tap (or the recharge is offered again if the balance still falls short).
 */
class BalanceRechargeCallback implements BalanceCallback {
    final RechargeResultListener listener;

    BalanceRechargeCallback(RechargeResultListener listener) {
        this.listener = listener;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onBalanceLoaded(BalanceInfo balanceInfo) {
        // The purchase resumes only while the buy sheet is not finishing; a closing sheet ignores
        // the new balance.
        if (!listener.dialog.isFinishing()) {
            listener.dialog.onPayClicked();
        }
    }

    @Override
    public void onError(IflyException e) {
        // A null error shows no toast.
        if (e != null) {
            listener.dialog.showToast(e.getMessage());
        }
    }

    @Override
    public void onFinish() {
    }
}
