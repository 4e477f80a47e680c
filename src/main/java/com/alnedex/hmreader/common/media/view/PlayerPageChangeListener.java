/*
 * Keeps the page indicator dots in step with the player pager: on every selection, only the dot at
 * the selected index gets the focused drawable.
 */
package com.alnedex.hmreader.common.media.view;

import android.support.v4.view.ViewPager;

import com.alnedex.hmreader.R;

class PlayerPageChangeListener implements ViewPager.OnPageChangeListener {

    final AudioPlayerView owner;

    PlayerPageChangeListener(AudioPlayerView owner) {
        this.owner = owner;
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int index, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int index) {
        // For three dots with page 1 selected, dot 1 is focused and dots 0 and 2 are unfocused.
        for (int i = 0; i < owner.indicatorViews.length; i++) {
            owner.indicatorViews[i]
                    .setBackgroundResource(index == i ? R.drawable.page_indicator_focused
                            : R.drawable.page_indicator_unfocused);
        }
    }

}
