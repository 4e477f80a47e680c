package com.alnedex.hmreader.common.base;

/**
 * Told when the user taps the error view to load the page again.
 */
public interface OnReloadListener {
    void onReload();
}
