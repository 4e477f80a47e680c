package com.alnedex.hmreader.app.book.controller;

import android.content.Context;
import android.content.Intent;
import android.widget.FrameLayout;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.bean.TextBooksRecommendedInfo;
import com.alnedex.hmreader.common.base.BaseActivity;
import com.alnedex.hmreader.common.base.BrowserFragment;

/**
 * The recommended-books web page opened from the reader's last page: a BrowserFragment on the url,
 * which knows the book it was opened from.
 */
public class TextBooksRecommendedWebViewActivity extends BaseActivity {

    String title;
    String url;
    String statistics;
    TextBooksRecommendedInfo textBooksRecommendedInfo;
    FrameLayout fragmentContainer;

    public static void open(Context context, String url, TextBooksRecommendedInfo info) {
        Intent intent = new Intent(context, TextBooksRecommendedWebViewActivity_.class);
        intent.putExtra("url", url);
        intent.putExtra("textBooksRecommendedInfo", info);
        // A non-activity context has no task to start in, so Android requires
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Runs on each setContentView; the page is added once.
     */
    void initViews() {
        // No container means this layout has no place for the page; an existing fragment was
        // already added or restored.
        if (fragmentContainer != null && getSupportFragmentManager().findFragmentById(R.id.fragment) == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment, BrowserFragment.newInstance(title, url, textBooksRecommendedInfo))
                    .commit();
        }
    }

    @Override
    protected String getPageName() {
        // A statistics name, when set, replaces the default page name.
        return statistics == null ? "PAGE_TEXT_BOOKS_RECOMMENDED" : statistics;
    }
}
