package com.alnedex.hmreader.app.config.callback;

import com.iflytek.lab.exception.IflyException;
import com.alnedex.hmreader.app.core.AppContext;

/**
 * Told how a request for the ad configuration ended; a caller that only asks for a refresh
 * listens to neither.
 */
public interface AppConfigCallback {

    /**
     * Both default to doing nothing, so an implementer overrides only the outcome it cares about.
     */
    default void onConfigLoaded(AppContext config) {
    }

    default void onConfigFailed(IflyException e) {
    }
}
