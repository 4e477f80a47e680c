package com.alnedex.hmreader.app.book.controller;

import android.view.View;
import android.widget.AdapterView;

/**
 * Picks how many chapters to download and redraws the price for that count.
 */
class GridItemClickListener implements AdapterView.OnItemClickListener {
    final ChapterDownloadFragment fragment;

    GridItemClickListener(ChapterDownloadFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Clicks before the adapter exists are ignored. The new position is stored before the
        // charge info is looked up and the price redrawn.
        if (fragment.chapterAdapter != null) {
            fragment.chapterAdapter.setSelectedPosition(position);
            fragment.refreshChargeViews(fragment.findChargeInfo());
        }
    }
}
