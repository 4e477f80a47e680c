/*
 * showMenu attaches this to the bottom show animation. As soon as that animation starts,
 * menuCallback, if set, gets onMenuVisibilityChanged(false); false means the menu is appearing.
 */
package com.alnedex.hmreader.common.widget;

import android.view.animation.Animation;

class MenuShowAnimationListener implements Animation.AnimationListener {

    final ReadMenuView readMenu;

    MenuShowAnimationListener(ReadMenuView readMenu) {
        this.readMenu = readMenu;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        if (readMenu.menuCallback != null) {
            readMenu.menuCallback.onMenuVisibilityChanged(false);
        }
    }
    @Override
    public void onAnimationEnd(Animation animation) {
    }
    @Override
    public void onAnimationRepeat(Animation animation) {
    }

}
