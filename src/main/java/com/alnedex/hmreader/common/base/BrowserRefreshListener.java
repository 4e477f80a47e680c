package com.alnedex.hmreader.common.base;

import android.support.v4.widget.SwipeRefreshLayout;

/**
 * Pull to refresh reloads the page, unless the page turned it off (disablePTR).
 */
class BrowserRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    final BrowserFragment fragment;

    BrowserRefreshListener(BrowserFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRefresh() {
        // With refresh turned off the spinner is stopped at once. Otherwise nothing would end it,
        // because no load starts.
        if (fragment.refreshWebView && fragment.webView != null) {
            fragment.webView.reload();
        } else if (fragment.swipeRefreshLayout != null) {
            fragment.swipeRefreshLayout.setRefreshing(false);
        }
    }
}
