/*
 * Extends TextBooksRecommendedWebViewActivity with AndroidAnnotations wiring. Before the
 * superclass onCreate runs, it copies the title, url, statistics and TextBooksRecommendedInfo
 * intent extras into the superclass fields. It also registers itself with this instance's
 * notifier. After the webview layout is set, the notifier calls onViewChanged, which binds
 * fragmentContainer and then calls initViews. setIntent reads the extras again, so a replacement
 * intent updates the same fields.
 */
package com.alnedex.hmreader.app.book.controller;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.bean.TextBooksRecommendedInfo;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TextBooksRecommendedWebViewActivity_ extends TextBooksRecommendedWebViewActivity
        implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier annotationHelper = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier contextHelper = OnViewChangedNotifier.replaceNotifier(this.annotationHelper);
        // Extras are read inside init_, before super.onCreate, so the fields already hold the
        // intent values when the superclass initialises.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(contextHelper);
        // Setting the layout here triggers onViewChanged through the overridden setContentView.
        setContentView(R.layout.activity_text_books_recommended_webview);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        readIntentExtras();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        this.annotationHelper.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        this.annotationHelper.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        this.annotationHelper.notifyViewChanged(this);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // fragmentContainer is assigned before initViews, since initViews runs right after and may
        // rely on it. A missing R.id.fragment leaves it null.
        this.fragmentContainer = ((FrameLayout) hasViews.internalFindViewById(R.id.fragment));
        initViews();
    }

    private void readIntentExtras() {
        Bundle extras_ = getIntent().getExtras();
        // With no extras at all nothing changes. A missing key leaves that field at its previous
        // value, so a later setIntent never clears a value it lacks.
        if (extras_!= null) {
            if (extras_.containsKey("title")) {
                this.title = (extras_.getString("title"));
            }
            if (extras_.containsKey("url")) {
                this.url = (extras_.getString("url"));
            }
            if (extras_.containsKey("statistics")) {
                this.statistics = (extras_.getString("statistics"));
            }
            if (extras_.containsKey("textBooksRecommendedInfo")) {
                this.textBooksRecommendedInfo = ((TextBooksRecommendedInfo) extras_.getParcelable("textBooksRecommendedInfo"));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Passing through super first makes getIntent() return the new intent before
        // readIntentExtras reads it.
        super.setIntent(newIntent);
        readIntentExtras();
    }
}
