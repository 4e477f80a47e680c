/*
 * Dialog click handler that switches the reader to the given anchor, or shows a toast instead when
 * there is no network connection.
 */
package com.alnedex.hmreader.app.book.controller;

import android.view.View;

import com.iflytek.lab.dialog.AlertDialog;
import com.iflytek.lab.util.IflyHelper;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.bean.Anchor;
import com.alnedex.hmreader.common.util.UserSession;

class AnchorSelectListener implements AlertDialog.OnClickListener {
    private final AnchorHost owner;
    private final Anchor anchor;

    AnchorSelectListener(AnchorHost owner, Anchor anchor) {
        this.owner = owner;
        this.anchor = anchor;
    }

    @Override
    public void onClick(View v) {
        if (!IflyHelper.isConnectNetwork(owner.context)) {
            owner.showToast(owner.getString(R.string.network_not_available));
        } else if (owner.anchorManager != null) {
            owner.anchorManager.selectAnchor(anchor);
            // The host is notified only after the manager has selected the new anchor.
            owner.onAnchorChanged(UserSession.ANCHOR_SWITCHED);
        }
    }
}
