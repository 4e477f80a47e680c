/*
 * Touch listener that, on a move gesture, hides the presenter's ad view if it is visible, applies
 * its hide animation and detaches it from the parent layout; it consumes every touch.
 */
package com.alnedex.hmreader.app.book.controller;

import android.view.MotionEvent;
import android.view.View;

class BookTouchHideListener implements View.OnTouchListener {
    private final BookReadActivity presenter;

    BookTouchHideListener(BookReadActivity presenter) {
        this.presenter = presenter;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // Once the ad is GONE and removed, this check fails, so later moves do nothing.
            if(presenter.adView != null && presenter.adView.getVisibility() == View.VISIBLE) {
                presenter.adView.setVisibility(View.GONE);
                presenter.adView.setAnimation(presenter.hideAnimation);
                presenter.parentLayout.removeView((View)presenter.adView);
            }
        }
        return true;
    }
}
