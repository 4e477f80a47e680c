/*
 * Contract for starting an intent under a request code together with the ResultCallback meant to
 * receive its result.
 */
package com.alnedex.hmreader.common.base;

import android.content.Intent;

public interface ResultRequester {
    void startForResult(int requestCode, Intent intent, ResultCallback callback);
}
