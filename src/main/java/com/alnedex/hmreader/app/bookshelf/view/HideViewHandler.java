/*
 * Handler that, on any message, slides its owner's sign-in banner up out of view and marks it
 * GONE. The message content is ignored.
 */
package com.alnedex.hmreader.app.bookshelf.view;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * 描述:隐藏视图
 *
 */

class HideViewHandler extends Handler {
    final ShelfFragment owner;
    HideViewHandler( final ShelfFragment owner){
        this.owner=owner;
    }
    @Override
    public void handleMessage(Message msg) {
        // Y moves from 0 to -1.0 of the banner's own height, so the banner rises by exactly its
        // height over 500 ms, while X stays put.
        Animation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, -1.0f);
        animation.setDuration(500);
        // Nothing happens once the banner reference is null, for example after the fragment's view
        // is destroyed.
        if (owner.signInBanner != null) {
            owner.signInBanner.setAnimation(animation);
            owner.signInBanner.setVisibility(View.GONE);
        }
    }
};
