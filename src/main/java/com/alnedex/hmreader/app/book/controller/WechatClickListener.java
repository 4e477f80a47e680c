/*
 * Click listener that forwards any click to the share dialog's shareToWechat and ignores the
 * clicked view.
 */
package com.alnedex.hmreader.app.book.controller;

import android.view.View;

class WechatClickListener implements View.OnClickListener {
    final ShareDialogFragmentImpl owner;

    WechatClickListener(ShareDialogFragmentImpl owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.shareToWechat();
    }
}
