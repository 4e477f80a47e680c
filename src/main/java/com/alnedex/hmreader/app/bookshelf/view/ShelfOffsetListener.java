/*
 * Tracks how far the app bar is collapsed and keeps the fragment's scrollState in step with it. It
 * hides the header bar on entering COLLAPSED and shows it again on moving from COLLAPSED to
 * INTERNEDIATE. Work is done only when the state changes.
 */
package com.alnedex.hmreader.app.bookshelf.view;

import android.support.design.widget.AppBarLayout;
import android.view.View;

class ShelfOffsetListener implements AppBarLayout.OnOffsetChangedListener {

    final ShelfFragment fragment;

    ShelfOffsetListener(ShelfFragment fragment) {

        this.fragment = fragment;
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
        // offset is 0 when the bar is fully expanded and negative as it collapses. Example: with a
        // range of 200, -200 gives COLLAPSED and -80 gives INTERNEDIATE.
        if (offset == 0) {
            if (fragment.scrollState != ShelfFragment.ScrollState.EXPANDED) {
                fragment.scrollState = ShelfFragment.ScrollState.EXPANDED;
            }
        } else if (Math.abs(offset) >= appBarLayout.getTotalScrollRange()) {
            if (fragment.scrollState != ShelfFragment.ScrollState.COLLAPSED) {
                fragment.scrollState = ShelfFragment.ScrollState.COLLAPSED;
                // The header is hidden when the state first becomes COLLAPSED, and shown again
                // when the bar leaves that state.
                fragment.headerBar.setVisibility(View.GONE);
            }
        } else {
            // Repeated offsets inside the middle band skip this block, so visibility is not set
            // again.
            if (fragment.scrollState != ShelfFragment.ScrollState.INTERNEDIATE) {
                if (fragment.scrollState == ShelfFragment.ScrollState.COLLAPSED) {
                    fragment.headerBar.setVisibility(View.VISIBLE);
                }
                fragment.scrollState = ShelfFragment.ScrollState.INTERNEDIATE;
            }
        }
    }
}
