/*
 * Reloads the purchase dialog's balance after a recharge screen returns RESULT_OK, passing a
 * BalanceRechargeCallback built from this listener; other result codes are ignored.
 */
package com.alnedex.hmreader.app.book.controller;

import android.app.Activity;
import android.content.Intent;
import com.alnedex.hmreader.common.base.ResultCallback;

class RechargeResultListener implements ResultCallback {

    final BuyDialogActivity dialog;

    RechargeResultListener(BuyDialogActivity dialog){
        this.dialog = dialog;
    }

    @Override
    public void onResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            dialog.loadBalance(new BalanceRechargeCallback(this));
        }
    }
}
