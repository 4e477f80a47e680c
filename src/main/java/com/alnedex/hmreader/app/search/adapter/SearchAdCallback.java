package com.alnedex.hmreader.app.search.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * Puts a loaded search ad into its row's ad slot and shows the slot; a failed load keeps it hidden.
 */
public class SearchAdCallback {
    final BookAdapter adapter;
    final LinearLayout adLayout;

    SearchAdCallback(BookAdapter adapter, LinearLayout adLayout) {
        this.adapter = adapter;
        this.adLayout = adLayout;
    }

    public void onAdLoaded(View adView) {
        // A view can have only one parent. An ad view still attached elsewhere is detached first,
        // or addView would throw.
        if (adView.getParent() instanceof ViewGroup) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
        // Clears the slot first so it never holds two ads at once.
        adLayout.removeAllViews();
        adLayout.addView(adView);
        adLayout.setVisibility(View.VISIBLE);
    }

    public void onAdFailed() {
        adLayout.removeAllViews();
        adLayout.setVisibility(View.GONE);
    }
}
