/*
 * Applies a newly chosen font to the reading view and, when a sticky ad view exists, to the ad's
 * title and detail text as well.
 */
package com.alnedex.hmreader.app.book.controller;

import android.graphics.Typeface;
import android.widget.TextView;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.bean.Font;
import com.alnedex.hmreader.common.widget.BookView;

class FontChangeListener implements ReaderController.FontChangeListener {
    private final BookReadController activity;

    FontChangeListener(BookReadController activity) {
        this.activity = activity;
    }

    @Override
    public void onFontChanged(String absolutePath, Font font) {
        activity.bookView.applyFont(absolutePath, true);
        if (activity.stickAdView != null) {
            TextView title = (TextView) activity.stickAdView.findViewById(R.id.title);
            TextView detail = (TextView) activity.stickAdView.findViewById(R.id.detail);
            // The typeface is loaded once from the same path and shared by both text views, so the
            // ad uses the same font as the page.
            Typeface typeface = BookView.loadTypeface(absolutePath);
            title.setTypeface(typeface);
            detail.setTypeface(typeface);
        }
    }
}
