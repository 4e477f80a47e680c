package com.alnedex.hmreader.app.service;

/**
 * An offline voice that cannot be had now (no network to download it); callers take it as an
 * expected condition, not as a crash.
 */
public class OfflineAnchorException extends Exception {

    /**
     * Checked, so every caller that loads a voice has to handle the offline case.
     */
    public OfflineAnchorException(String message) {
        super(message);
    }
}
