/*
 * Forwards each click to readMenu.selectFlipMode2; the clicked view is not used and nothing else
 * is kept.
 */
package com.alnedex.hmreader.common.widget;

import android.view.View;

class FlipMode2ClickListener implements View.OnClickListener {

    final ReadMenuView_ readMenu;

    FlipMode2ClickListener(ReadMenuView_ readMenu) {
        this.readMenu = readMenu;
    }

    @Override
    public void onClick(View view) {
        readMenu.selectFlipMode2();
    }

}
