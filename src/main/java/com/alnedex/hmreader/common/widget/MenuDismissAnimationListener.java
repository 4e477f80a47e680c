/*
 * showFontPanel attaches this to the bottom hide animation. When that animation ends, the bottom
 * menu, top bar and content panel are set INVISIBLE, so they keep their layout space while the
 * font panel stays on screen.
 */
package com.alnedex.hmreader.common.widget;

import android.view.View;
import android.view.animation.Animation;

class MenuDismissAnimationListener implements Animation.AnimationListener {

    final ReadMenuView readMenu;

    MenuDismissAnimationListener(ReadMenuView readMenu) {
        this.readMenu = readMenu;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        readMenu.bottomMenuView.setVisibility(View.INVISIBLE);
        readMenu.topBar.setVisibility(View.INVISIBLE);
        readMenu.contentPanel.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

}
