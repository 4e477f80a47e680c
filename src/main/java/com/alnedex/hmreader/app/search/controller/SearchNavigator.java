package com.alnedex.hmreader.app.search.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Opens the search screen with a keyword (a book's author or anchor) already searched.
 */
public class SearchNavigator {

    /**
     * SearchController searches the keyword at once unless it is blank. A context that isn't an
     * activity needs FLAG_ACTIVITY_NEW_TASK to start it.
     */
    public static void openSearch(Context context, String keyword) {
        Intent intent = new Intent(context, SearchController.class);
        intent.putExtra("keyword", keyword);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
