package com.alnedex.hmreader.common.base;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the error view when the page fails to load, hides it when a load succeeds, ends the
 * refresh spinner and shows the back button while there is a page to go back to.
 */
class BrowserWebViewClient extends WebViewClient {
    final BrowserFragment fragment;
    /**
     * Relies on the callbacks of one load arriving in order: onPageStarted, then any errors, then
     * onPageFinished.
     */
    private boolean failed;

    BrowserWebViewClient(BrowserFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // Cleared on each new load, so a reload that succeeds hides an earlier error.
        failed = false;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        failed = true;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (fragment.swipeRefreshLayout != null) {
            fragment.swipeRefreshLayout.setRefreshing(false);
        }
        if (fragment.errorLayout != null) {
            // The error view is shown only when the load that just finished failed.
            fragment.errorLayout.setVisibility(failed ? View.VISIBLE : View.GONE);
        }
        if (fragment.btnBack != null) {
            // The back button is shown only while the WebView has history to go back to.
            fragment.btnBack.setVisibility(view.canGoBack() ? View.VISIBLE : View.GONE);
        }
    }
}
