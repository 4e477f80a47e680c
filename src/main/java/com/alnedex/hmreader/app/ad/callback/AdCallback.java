package com.alnedex.hmreader.app.ad.callback;

/**
 * Marks the listener handed to an ad request; a reader passes one to tie the request to itself.
 */
public interface AdCallback {
}
