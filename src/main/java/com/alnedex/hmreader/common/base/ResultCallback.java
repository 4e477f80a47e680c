/*
 * Callback that receives the request code and the returned intent for a result started through
 * ResultRequester.
 */
package com.alnedex.hmreader.common.base;

import android.content.Intent;

public interface ResultCallback {
    void onResult(int requestCode, Intent data);
}
