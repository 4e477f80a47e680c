package com.alnedex.hmreader.common.base;

import android.view.MotionEvent;
import android.view.View;

/**
 * A touch that starts in one of the page's horizontally scrolling areas keeps its gesture: pull to
 * refresh and the parents stay out of it until the finger lifts. The touch is then passed to the
 * fragment's own listener, if any.
 */
class BrowserTouchListener implements View.OnTouchListener {
    final BrowserFragment fragment;

    BrowserTouchListener(BrowserFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The areas span the page's width, so the method checks only the height.
                boolean inside = fragment.isPositionInHorizontailScrollRect(event.getX(), event.getY());
                // Reset on every new touch, so an earlier gesture's state never carries over.
                fragment.setEventInterceptByViewPager(inside);
                if (inside) {
                    // Only the parent chain is told here. The flag holds until the finger lifts,
                    // and a new ACTION_DOWN decides again.
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    if (fragment.swipeRefreshLayout != null) {
                        fragment.swipeRefreshLayout.setEnabled(false);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A cancel counts as a lift; otherwise a cancelled gesture would leave pull to
                // refresh disabled.
                fragment.setEventInterceptByViewPager(false);
                if (fragment.swipeRefreshLayout != null) {
                    fragment.swipeRefreshLayout.setEnabled(true);
                }
                break;
        }
        // Returns false when there is no listener, so the WebView still gets the touch and
        // scrolls.
        return fragment.onTouchListener != null && fragment.onTouchListener.onTouch(v, event);
    }
}
