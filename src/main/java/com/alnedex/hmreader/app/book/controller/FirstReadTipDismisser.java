/*
 * Click handler that dismisses the first read guide: it clears the shown flag, hides and removes
 * the clicked view, and records the dismissal in preferences.
 */
package com.alnedex.hmreader.app.book.controller;

import android.view.View;

import com.iflytek.lab.util.PreferenceUtils;

class FirstReadTipDismisser implements View.OnClickListener {
    private final BookReadController activity;

    FirstReadTipDismisser(BookReadController activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.firstReadGuideShown = false;
        v.setVisibility(View.GONE);
        activity.container.removeView(v);

        PreferenceUtils.getInstance().putBoolean("first_read", true);
    }
}
