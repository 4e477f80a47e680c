/*
 * Follows the page-load progress of the fragment's WebView and stops the pull-to-refresh spinner
 * at 100. The layout may be null, since the fragment clears its view fields once the view is
 * destroyed.
 */
package com.alnedex.hmreader.common.base;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Ends the pull-to-refresh spinner once the page has fully loaded.
 */
class BrowserChromeClient extends WebChromeClient {
    final BrowserFragment fragment;

    BrowserChromeClient(BrowserFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        if (newProgress >= 100 && fragment.swipeRefreshLayout != null) {
            fragment.swipeRefreshLayout.setRefreshing(false);
        }
    }
}
