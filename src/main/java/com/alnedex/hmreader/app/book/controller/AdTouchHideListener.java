/*
 * Touch listener that hides the controller's ad view and detaches it from the container on a move
 * gesture, but only while the ad is visible; it consumes every touch event it receives.
 */
package com.alnedex.hmreader.app.book.controller;

import android.view.MotionEvent;
import android.view.View;

class AdTouchHideListener implements View.OnTouchListener {
    private final BookReadController activity;

    AdTouchHideListener(BookReadController activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if(activity.adView != null && activity.adView.getVisibility() == View.VISIBLE) {
                activity.adView.setVisibility(View.GONE);
                activity.adView.setAnimation(activity.exitAnimation);
                activity.container.removeView((View)activity.adView);
            }
        }
        // Returning true consumes all events, moves or not, so the touched view never handles them
        // itself.
        return true;
    }
}
