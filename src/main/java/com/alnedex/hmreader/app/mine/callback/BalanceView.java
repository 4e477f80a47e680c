/*
 * Marker interface that declares no methods beyond those of BaseCallback.
 */
package com.alnedex.hmreader.app.mine.callback;

import com.alnedex.hmreader.common.base.BaseCallback;

public interface BalanceView extends BaseCallback {
}
