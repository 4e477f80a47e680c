/*
 * Click handler for the first-read tip. It hides the clicked view itself and stores first_read as
 * true in the preferences.
 */
package com.alnedex.hmreader.app.book.controller;

import android.view.View;

import com.iflytek.lab.util.PreferenceUtils;

class FirstReadTipListener implements View.OnClickListener {
    final BookReadActivity owner;

    FirstReadTipListener(BookReadActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        view.setVisibility(View.GONE);
        PreferenceUtils.getInstance().putBoolean("first_read", true);
    }
}
