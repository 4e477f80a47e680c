package com.alnedex.hmreader.app.book.controller;

import android.os.Bundle;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.common.base.BaseActivity;

/**
 * The recommend-listen page: the books recommended for listening (RecommendListenBookFragment) under
 * a back button. The layout is set by RecommendListenBookActivity_.
 */
public class RecommendListenBookActivity extends BaseActivity {

    /**
     * Runs after onCreate, once the layout holding the fragment container is set.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // After recreation the manager restores the fragment itself; adding it again would stack a
        // second one.
        if (getSupportFragmentManager().findFragmentById(R.id.recommend_listen_book_fragment) == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.recommend_listen_book_fragment, RecommendListenBookFragment.newInstance())
                    .commit();
        }
    }

    @Override
    protected String getPageName() {
        return "PAGE_RECOMMEND_LISTEN";
    }
}
