/*
 * Click handler for a BaseActivity: it hides the activity's loading error view, then calls its
 * reload listener if one is set.
 */
package com.alnedex.hmreader.common.base;

import android.view.View;

class PlayClickListener implements View.OnClickListener {
	final BaseActivity activity;

	PlayClickListener(BaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.hideLoadingErrorView();
		if (activity.onClickReloadListener != null) {
			activity.onClickReloadListener.onReload();
		}
	}
}
