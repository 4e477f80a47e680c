/*
 * Serves twice in one recharge: first as the recharge dialog's result receiver, then as the
 * listener for the balance reload it starts. A RESULT_OK result reloads the balance with this
 * object as the listener. When the balance arrives, rechargeOrPay is called again with the same
 * chargeInfo, so the fragment decides between paying and offering another recharge.
 */
package com.alnedex.hmreader.app.book.controller;

import android.app.Activity;
import android.content.Intent;

import com.alnedex.hmreader.app.bean.BalanceInfo;
import com.alnedex.hmreader.app.bean.ChaptersChargeInfo;
import com.alnedex.hmreader.app.mine.callback.BalanceCallback;
import com.iflytek.lab.exception.IflyException;

/**
 * After a successful recharge the balance is reloaded, then the chapters are paid for (or the
 * recharge offered again if it still falls short).
 */
class RechargeCallback implements com.alnedex.hmreader.common.base.ResultCallback, BalanceCallback {
    final ChapterDownloadFragment fragment;
    final ChaptersChargeInfo chargeInfo;

    RechargeCallback(ChapterDownloadFragment fragment, ChaptersChargeInfo chargeInfo) {
        this.fragment = fragment;
        this.chargeInfo = chargeInfo;
    }

    @Override
    public void onResult(int resultCode, Intent data) {
        // A cancelled recharge or a detached fragment ends the flow here.
        if (resultCode == Activity.RESULT_OK && fragment.isAdded()) {
            fragment.loadBalance(this);
        }
    }

    @Override
    public void onBalanceLoaded(BalanceInfo balanceInfo) {
        if (fragment.isAdded()) {
            fragment.rechargeOrPay(chargeInfo);
        }
    }

    @Override
    public void onError(IflyException e) {
        // A failed balance load only shows its message; the chapters are not paid for.
        if (fragment.isAdded() && e != null) {
            fragment.showToast(e.getMessage());
        }
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onFinish() {
    }
}
