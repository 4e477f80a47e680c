/*
 * Sign-in callback that updates the owner's sign-in banner after a successful sign-in. Start,
 * error and finish do nothing.
 */
package com.alnedex.hmreader.app.bookshelf.view;

import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.util.IflyHelper;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.bean.SignInInfo;
import com.alnedex.hmreader.app.mine.callback.SignInCallback;
import com.alnedex.hmreader.common.util.ActivityUtil;

/**
 * 描述:签到回调
 */

class SignInListener implements SignInCallback {
    final ShelfFragment owner;
    SignInListener(ShelfFragment owner) {this.owner=owner;}

    @Override
    public void onStart() {

    }

    @Override
    public void onSignInSuccess(SignInInfo info) {
        // Shows the token count from the result, then marks the button as done and disables it so
        // it cannot be pressed again.
        ActivityUtil.show(owner.getContext(), info.getBookToken() + "", R.drawable.participate_sign_in_success, owner);
        owner.actionButton.setText(R.string.sign_lottery_sel);
        owner.signInText.setText(info.getDescription());
        owner.actionButton.setBackgroundResource(R.drawable.sign_share_sel);
        owner.actionButton.setEnabled(false);
    }

    @Override
    public void onError(IflyException e) {
    }

    @Override
    public void onFinish() {

    }

    @Override
    public String getSignInUrl() {
        // Returns the device ID from IflyHelper for the owner's context.
        return IflyHelper.getDeviceId(owner.getContext());
    }
    };
