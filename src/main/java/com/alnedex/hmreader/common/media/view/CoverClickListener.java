/*
 * A cover click dismisses the first-listen guide only while coverShowingFlag is set and the
 * first_listen preference is still true; an unset preference counts as true.
 */
package com.alnedex.hmreader.common.media.view;

import android.view.View;

import com.iflytek.lab.util.PreferenceUtils;

class CoverClickListener implements View.OnClickListener {
    final AudioPlayerView owner;

    CoverClickListener(AudioPlayerView owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        if (owner.coverShowingFlag && PreferenceUtils.getInstance().getBoolean("first_listen", true)) {
            owner.hideGuideIfShown();
        }
    }
}
