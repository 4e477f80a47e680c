/*
 * A ScrollView that reports every scroll-position change to one optional ScrollCallback. The
 * callback receives this view plus the new and old offsets, so a screen can react to scrolling.
 */
package com.alnedex.hmreader.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.alnedex.hmreader.app.book.callback.ScrollCallback;

public class BookDetailScrollView extends ScrollView {

    private ScrollCallback scrollListener = null;

    public BookDetailScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public BookDetailScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BookDetailScrollView(Context context) {
        super(context);
    }

    /**
     * Replaces any earlier callback; passing null stops forwarding, and scrolling then does only
     * the normal ScrollView work.
     */
    public void setScrollViewListener(ScrollCallback scrollViewListener) {
        this.scrollListener = scrollViewListener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldX, int oldY) {
        // Super runs first so the ScrollView finishes its own handling before the callback sees
        // the offsets.
        super.onScrollChanged(x, y, oldX, oldY);
        if (scrollListener != null) {
            scrollListener.onScrollChanged(this, x, y, oldX, oldY);
        }
    }
}
