/*
 * Receives the sign-in check result for the shelf and shows or hides the sign-in banner. Both time
 * getters return 0, and getSignUrl returns the device id. The start, error and finish hooks do
 * nothing.
 */
package com.alnedex.hmreader.app.bookshelf.view;

import android.view.View;

import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.util.IflyHelper;
import com.alnedex.hmreader.app.bean.CheckSignInfo;
import com.alnedex.hmreader.app.mine.callback.CheckSignCallback;

class SignInCallback implements CheckSignCallback {

    final ShelfFragment fragment;


    SignInCallback(ShelfFragment fragment) {

        this.fragment = fragment;
    }

    @Override
    public long getStartTime() {
        return 0;
    }

    @Override
    public long getEndTime() {
        return 0;
    }

    @Override
    public String getSignUrl() {
        return IflyHelper.getDeviceId(fragment.getContext());
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onCheckSuccess(CheckSignInfo info) {
        if (info != null) {
            // A status of 1 slides the banner in with the returned description. Any other status
            // hides it. A null result, or a banner that is not bound, changes nothing.
            if (info.getSignStatus() == 1) {
                if (fragment.signInBanner != null) {
                    // The slide-in animation is attached before the view is made visible, so it
                    // plays as the banner appears.
                    fragment.signInBanner.setAnimation(fragment.slideInAnimation);
                    fragment.signInBanner.setVisibility(View.VISIBLE);
                    fragment.signInText.setText(info.getDescription());
                }
            } else {
                if (fragment.signInBanner != null) {
                    fragment.signInBanner.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onError(IflyException e) {

    }

    @Override
    public void onFinish() {

    }
}
