/*
 * Click handler for an anchor tile in an AnchorHost. It checks the click against the audio service
 * state, then either starts or refuses a download of the anchor, or switches the active
 * text-to-speech anchor. A switch sets TTSService.currentAnchor, broadcasts a local CHANGE_ANCHOR
 * intent carrying the anchor, and then calls applyAnchor with the view's tag.
 */
package com.alnedex.hmreader.app.book.controller;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.iflytek.lab.download2.DownloadTask;
import com.iflytek.lab.download2.DownloadTaskManager;
import com.iflytek.lab.util.IflyHelper;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.ViewUtils;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.bean.Anchor;
import com.alnedex.hmreader.common.base.HMApp;
import com.alnedex.hmreader.common.media.AudioService;
import com.alnedex.hmreader.common.tts.TTSService;
import com.iflytek.lab.widget.RoundProgressBar;

import java.util.List;

class AnchorClickListener implements View.OnClickListener {
    final AnchorHost owner;
    final Anchor anchor;
    final RoundProgressBar progressBar;
    final SimpleDraweeView avatarView;
    final ImageView iconView;
    final SimpleDraweeView coverView;

    AnchorClickListener(AnchorHost owner, Anchor anchor, RoundProgressBar progressBar,
                        SimpleDraweeView avatarView, ImageView iconView, SimpleDraweeView coverView) {
        this.owner = owner;
        this.anchor = anchor;
        this.progressBar = progressBar;
        this.avatarView = avatarView;
        this.iconView = iconView;
        this.coverView = coverView;
    }

    @Override
    public void onClick(View v) {
        // The view's tag must be an Integer, because a null tag throws on unboxing. While
        // AudioService is serving, a positive tag is refused; while it is not serving, tag 0 is
        // refused. In both cases the host shows host_unavailable.
        int tag = (Integer) v.getTag();
        boolean occupied = AudioService.isServing();
        if (occupied) {
            if (tag > 0) {
                owner.showToast(R.string.host_unavailable);
                return;
            }
        } else {
            if (tag == 0) {
                owner.showToast(R.string.host_unavailable);
                return;
            }
        }

        int status = owner.anchorManager.getDownloadState(anchor);
        // -1 (offline anchors only) and 2 start a download, 0 means one is already running
        if ((anchor.isOffLine() && status == -1) || status == 2) {
            List<DownloadTask> downloadingTasks = DownloadTaskManager.getInstance(HMApp.getContext()).getDownloadingTask();
            // At most 5 concurrent downloads.
            if (!ListUtils.isEmpty(downloadingTasks) && downloadingTasks.size() >= 5) {
                owner.showToast(R.string.max_downloading_tasks);
                return;
            }
            owner.startDownload(anchor);
            return;
        } else if (status == 0) {
            owner.showToast(R.string.download_anchor_downloading);
            return;
        } else {
            // Any other state lands here, including -1 for an anchor that is not offline. The
            // progress, avatar and icon overlays are hidden and the cover is set back to full
            // opacity.
            progressBar.setVisibility(View.GONE);
            avatarView.setVisibility(View.GONE);
            iconView.setVisibility(View.GONE);
            ViewUtils.setAlpha(coverView, 1f);
        }

        // An anchor with an empty id stops here, after its overlays have already been hidden.
        if (TextUtils.isEmpty(anchor.getAnchorId())) {
            return;
        }

        // Offline anchors pass without a network connection, but online anchors need one.
        boolean isOnline = IflyHelper.isConnectNetwork(owner) || anchor.isOffLine();
        if (!isOnline) {
            String offlineHint = owner.getString(R.string.tip_online_host_no_network, anchor.getName());
            owner.showToast(offlineHint);
            return;
        }
        // The mobile-data hint is only a notice, and the switch still goes ahead. It is skipped
        // when the anchor is already current, so selecting the same anchor again shows no second
        // toast.
        if (IflyHelper.isConnectNetwork(owner) && !IflyHelper.isWifiConnect(owner)
                && !anchor.isOffLine() && !anchor.equals(TTSService.currentAnchor)) {
            String mobileNetworkHint = owner.getString(R.string.tip_listen_book_online_host);
            owner.showToast(mobileNetworkHint);
        }
        // The static current anchor is updated before the broadcast and applyAnchor, so later
        // clicks compare against this anchor.
        TTSService.currentAnchor = anchor;
        Intent changeIntent = new Intent("com.alnedex.hmread.CHANGE_ANCHOR");
        changeIntent.putExtra("anchor", anchor);
        LocalBroadcastManager.getInstance(owner).sendBroadcast(changeIntent);
        owner.applyAnchor(tag);
    }
}
