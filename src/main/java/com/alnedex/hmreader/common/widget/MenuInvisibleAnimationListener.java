/*
 * hideFontPanel attaches this to the font panel's hide animation. At the end the whole menu
 * becomes INVISIBLE; menuCallback is not told here because hideFontPanel tells it when it starts
 * the animation.
 */
package com.alnedex.hmreader.common.widget;

import android.view.View;
import android.view.animation.Animation;

class MenuInvisibleAnimationListener implements Animation.AnimationListener {

    final ReadMenuView readMenu;

    MenuInvisibleAnimationListener(ReadMenuView readMenu) {
        this.readMenu = readMenu;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }
    @Override
    public void onAnimationEnd(Animation animation) {
        readMenu.setVisibility(View.INVISIBLE);
    }
    @Override
    public void onAnimationRepeat(Animation animation) {
    }

}
