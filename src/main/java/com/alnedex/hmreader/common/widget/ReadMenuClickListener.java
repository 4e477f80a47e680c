/*
 * initView sets this as the click handler for the whole ReadMenuView, so a tap toggles the menu.
 * If the font panel is open it is closed; otherwise, if the bottom menu is showing, the menu is
 * hidden with animation. Each of these hides reports onMenuToggled(false).
 */
package com.alnedex.hmreader.common.widget;

import android.view.View;

class ReadMenuClickListener implements View.OnClickListener {

    final ReadMenuView readMenu;

    ReadMenuClickListener(ReadMenuView readMenu) {
        this.readMenu = readMenu;
    }

    @Override
    public void onClick(View v) {
        if (readMenu.fontMenuPanel.getVisibility() == View.VISIBLE) {
            readMenu.hideFontPanel();
            if (readMenu.menuCallback != null) {
                readMenu.menuCallback.onMenuToggled(false);
            }
        }  else if (readMenu.bottomMenuView.getVisibility() == View.VISIBLE) {
            readMenu.hideMenuAnimated();
            if (readMenu.menuCallback != null) {
                readMenu.menuCallback.onMenuToggled(false);
            }
        } else {
            // Both panels are hidden, so the tap opens the menu; showMenu reports through
            // onMenuVisibilityChanged, not onMenuToggled.
            readMenu.showMenu();
        }
    }

}
