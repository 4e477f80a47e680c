/*
 * Dialog dismiss listener that tells the controller the menu is hidden whenever the dialog it is
 * attached to closes.
 */
package com.alnedex.hmreader.app.book.controller;

import android.content.DialogInterface;

class SettingsDismissListener implements DialogInterface.OnDismissListener {
    private final BookReadController activity;

    SettingsDismissListener(BookReadController activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        activity.onMenuVisibilityChanged(false);
    }
}
