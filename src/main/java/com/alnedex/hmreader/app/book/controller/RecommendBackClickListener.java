/*
 * Closes the recommend-listen page when its back button is clicked, whatever view the click came
 * from.
 */
package com.alnedex.hmreader.app.book.controller;

import android.view.View;

class RecommendBackClickListener implements View.OnClickListener {
    final RecommendListenBookActivity_ activity;

    RecommendBackClickListener(RecommendListenBookActivity_ activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
