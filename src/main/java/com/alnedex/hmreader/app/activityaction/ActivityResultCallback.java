/*
 * Receives the result of the share dialog that ActivityInfoHandler opens; it holds that handler
 * but does nothing with any result.
 */
package com.alnedex.hmreader.app.activityaction;

import android.content.Intent;

import com.alnedex.hmreader.common.base.ResultCallback;

class ActivityResultCallback  implements ResultCallback {

    final ActivityInfoHandler handler;

    ActivityResultCallback(ActivityInfoHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onResult(int result, Intent data) {
    }
}
