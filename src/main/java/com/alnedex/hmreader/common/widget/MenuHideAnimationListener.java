/*
 * hideMenu attaches this to the bottom hide animation. When that animation ends, the whole menu is
 * removed from layout with GONE and menuCallback, if set, gets onMenuVisibilityChanged(true).
 */
package com.alnedex.hmreader.common.widget;

import android.view.View;
import android.view.animation.Animation;

class MenuHideAnimationListener implements Animation.AnimationListener {

    final ReadMenuView readMenu;

    MenuHideAnimationListener(ReadMenuView readMenu) {
        this.readMenu = readMenu;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }
    @Override
    public void onAnimationEnd(Animation animation) {
        readMenu.setVisibility(View.GONE);
        if (readMenu.menuCallback != null) {
            readMenu.menuCallback.onMenuVisibilityChanged(true);
        }
    }
    @Override
    public void onAnimationRepeat(Animation animation) {
    }

}
