package com.alnedex.hmreader.app.book.controller;

import android.view.View;

/**
 * A tap on the dimmed area around the sheet closes it.
 */
class RechargeViewClickListener implements View.OnClickListener {
    /**
     * Closing means finishing the whole activity; nothing else runs first.
     */
    final RechargeActivity activity;

    RechargeViewClickListener(RechargeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
