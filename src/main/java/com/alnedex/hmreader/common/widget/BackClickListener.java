/*
 * Routes every click on the view it is set on to readMenu.onBackClicked; which view was clicked is
 * ignored.
 */
package com.alnedex.hmreader.common.widget;

import android.view.View;

class BackClickListener implements View.OnClickListener {

    final ReadMenuView_ readMenu;

    BackClickListener(ReadMenuView_ readMenu) {
        this.readMenu = readMenu;
    }

    @Override
    public void onClick(View view) {
        readMenu.onBackClicked();
    }

}
