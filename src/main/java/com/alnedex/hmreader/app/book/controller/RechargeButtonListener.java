package com.alnedex.hmreader.app.book.controller;

import android.content.Intent;
import android.view.View;

import com.alnedex.hmreader.app.mine.controller.DialogHelper;
import com.alnedex.hmreader.common.base.ResultCallback;

/**
 * The recharge button: logs the purchase attempt, then opens the recharge (the VT9 one for a VT9
 * book); its result goes to the sheet.
 */
class RechargeButtonListener implements View.OnClickListener, ResultCallback {
    final RechargeActivity activity;

    RechargeButtonListener(RechargeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // A failure in submitPurchase is only printed, so the recharge dialog still opens.
        try {
            activity.submitPurchase();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (activity.book.isVt9Book()) {
            DialogHelper.showVt9RechargeDialog(activity, activity, this);
        } else {
            DialogHelper.showRechargeDialog(activity, activity, this);
        }
    }

    /**
     * The same listener receives the recharge result and hands it to the activity unchanged.
     */
    @Override
    public void onResult(int resultCode, Intent data) {
        activity.onRechargeResult(resultCode, data);
    }
}
