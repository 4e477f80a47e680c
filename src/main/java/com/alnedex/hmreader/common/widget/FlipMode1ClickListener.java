/*
 * Forwards each click to readMenu.selectFlipMode1; the clicked view is not used and nothing else
 * is kept.
 */
package com.alnedex.hmreader.common.widget;

import android.view.View;

class FlipMode1ClickListener implements View.OnClickListener {

    final ReadMenuView_ readMenu;

    FlipMode1ClickListener(ReadMenuView_ readMenu) {
        this.readMenu = readMenu;
    }

    @Override
    public void onClick(View view) {
        readMenu.selectFlipMode1();
    }

}
