/*
 * Opens the player through the host activity when the fragment's player image is tapped; the host
 * must be a BaseActivity.
 */
package com.alnedex.hmreader.common.base;

import android.view.View;

class PlayerAnimClickListener implements View.OnClickListener {
    final BaseFragment fragment;

    PlayerAnimClickListener(BaseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        ((BaseActivity) fragment.getActivity()).openPlayer();
    }
}
