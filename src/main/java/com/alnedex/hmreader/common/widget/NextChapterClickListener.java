/*
 * Forwards each click to readMenu.onNextChapterClicked; the clicked view is ignored.
 */
package com.alnedex.hmreader.common.widget;

import android.view.View;

class NextChapterClickListener implements View.OnClickListener {

    final ReadMenuView_ readMenu;

    NextChapterClickListener(ReadMenuView_ readMenu) {
        this.readMenu = readMenu;
    }

    @Override
    public void onClick(View view) {
        readMenu.onNextChapterClicked();
    }

}
