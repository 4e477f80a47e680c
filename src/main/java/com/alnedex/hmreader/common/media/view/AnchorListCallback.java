/*
 * Takes a loaded virtual anchor list into the player panel. The anchors become voice configs
 * stored on the owner. The anchor tag is shown only when the list allows switching, a voice is
 * set, and the player service's play state passes the check against 2 and 3.
 */
package com.alnedex.hmreader.common.media.view;

import android.view.View;

import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.NumberUtils;
import com.alnedex.hmreader.app.book.model.AnchorItems;
import com.alnedex.hmreader.app.book.model.VirtualAnchorData;
import com.alnedex.hmreader.app.book.model.VirtualAnchorModel.VirtualAnchorCallback;
import com.alnedex.hmreader.app.service.PlayerService;
import com.alnedex.hmreader.common.base.HMApp;

import java.util.List;

class AnchorListCallback implements VirtualAnchorCallback {

    final AudioPlayerView owner;

    AnchorListCallback(AudioPlayerView owner) {
        this.owner = owner;
    }

    @Override
    public void onAnchorDataLoaded(VirtualAnchorData virtualAnchorData) {
        // Null data, an empty anchor list or an empty conversion leaves both the owner's list and
        // the tag's visibility untouched.
        if (virtualAnchorData != null && !ListUtils.isEmpty(virtualAnchorData.anchors)) {
            List<AnchorItems.VoiceConfig> voiceConfigList = AnchorItems.toVoiceConfigList(virtualAnchorData.anchors);
            if (!ListUtils.isEmpty(voiceConfigList)) {
                owner.anchorList = voiceConfigList;
                owner.virtualAnchorData = virtualAnchorData;
                boolean switchable = AnchorItems.isSwitchable(owner.anchorList);
                PlayerService playerService = HMApp.getPlayerService();
                // With no player service the state counts as 0, so the tag is hidden.
                int playState = playerService == null ? 0 : playerService.getPlayState();
                boolean show2ndFloorEntry = switchable && owner.anchor != null && NumberUtils.isIn(playState, 2, 3);
                if (show2ndFloorEntry) {
                    owner.anchorTagView.setVisibility(View.VISIBLE);
                } else {
                    owner.anchorTagView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Errors are ignored, so the owner keeps its earlier list.
     */
    @Override
    public void onAnchorDataError(IflyException e) {

    }

}
