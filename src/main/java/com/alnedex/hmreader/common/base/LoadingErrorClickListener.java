/*
 * Click handler for BaseFragment's error view: it hides the error view first, then calls the
 * fragment's reload listener if one is set.
 */
package com.alnedex.hmreader.common.base;

import android.view.View;

class LoadingErrorClickListener implements View.OnClickListener {
    final BaseFragment fragment;

    LoadingErrorClickListener(BaseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.hideLoadingErrorView();
        if (fragment.onClickReloadListener != null) {
            fragment.onClickReloadListener.onReload();
        }
    }
}
