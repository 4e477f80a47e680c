/*
 * Pages through the owner's prebuilt views. Each page's view is its own key, so the pager adds and
 * removes the same views from owner.pages and never creates new ones.
 */
package com.alnedex.hmreader.common.media.view;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

class PlayerPagerAdapter extends PagerAdapter {

    final AudioPlayerView owner;

    PlayerPagerAdapter(AudioPlayerView owner) {
        this.owner = owner;
    }

    @Override
    public int getCount() {
        return owner.pages.size();
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == arg1;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The view stays in owner.pages, so it can be added again later.
        container.removeView(owner.pages.get(position));
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = owner.pages.get(position);
        container.addView(page);
        return page;
    }

}
