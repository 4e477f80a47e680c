/*
 * Hands a click on the splash's skip button to the activity's closeSplash, which ends the splash
 * at once.
 */
package com.alnedex.hmreader.common.base;

import android.view.View;

/**
 * The splash's skip button.
 */
class CountTimeClickListener implements View.OnClickListener {
    final MainActivity_ activity;

    CountTimeClickListener(MainActivity_ activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.closeSplash();
    }
}
