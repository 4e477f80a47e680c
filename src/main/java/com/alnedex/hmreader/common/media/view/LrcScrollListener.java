package com.alnedex.hmreader.common.media.view;

import android.widget.AbsListView;

/**
 * While the user scrolls the lyrics, they stop following the spoken sentence; three seconds after
 * the list comes to rest they follow it again.
 */
class LrcScrollListener implements AbsListView.OnScrollListener {

    /**
     * How long the list must be at rest before the lyrics follow the spoken sentence again.
     */
    private static final long RESUME_DELAY_MS = 3000;

    final AudioPlayerView owner;

    LrcScrollListener(AudioPlayerView owner) {
        this.owner = owner;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
            owner.autoScrollEnabled = false;
            // Any pending reset is dropped, so an earlier three-second timer cannot cut a new drag
            // short.
            owner.removeCallbacks(owner.scrollResetTask);
        } else if (scrollState == SCROLL_STATE_IDLE && !owner.autoScrollEnabled) {
            // Only a drag that turned auto-scroll off schedules the reset. A fling passes through
            // unnoticed until the list is idle.
            owner.scrollResetTask.pendingScroll = true;
            owner.postDelayed(owner.scrollResetTask, RESUME_DELAY_MS);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
