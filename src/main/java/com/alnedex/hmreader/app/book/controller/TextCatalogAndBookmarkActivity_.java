/*
 * Extends TextCatalogAndBookmarkActivity with AndroidAnnotations wiring. Before the superclass
 * onCreate runs, it copies the Parcelable "book" extra into the book field and registers itself
 * with this instance's notifier. It then sets the catalog-and-bookmark layout. The notifier calls
 * onViewChanged, which binds the tabs and the view pager, attaches the back-button listener, and
 * calls initViews with the views already in place. setIntent reads the book again when the intent
 * is replaced.
 */
package com.alnedex.hmreader.app.book.controller;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.bean.Book;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TextCatalogAndBookmarkActivity_ extends TextCatalogAndBookmarkActivity
        implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier annotationHelper = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier contextHelper = OnViewChangedNotifier.replaceNotifier(this.annotationHelper);
        // The book is read before super.onCreate, so the superclass sees it during its own
        // onCreate.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(contextHelper);
        // Setting the layout here triggers onViewChanged through the overridden setContentView.
        setContentView(R.layout.fragment_text_catalog_and_bookmark);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        readBookExtra();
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
        this.tabs = ((TabLayout) hasViews.internalFindViewById(R.id.tabs));
        this.viewPager = ((ViewPager) hasViews.internalFindViewById(R.id.viewPager));
        View view = hasViews.internalFindViewById(R.id.btn_back);
        if (view != null) {
            view.setOnClickListener(new CatalogBackClickListener(this));
        }
        // initViews runs last, after tabs and viewPager are assigned; either stays null if its id
        // is missing from the layout.
        initViews();
    }

    private void readBookExtra() {
        Bundle extras_ = getIntent().getExtras();
        // Without extras, or without a "book" key, the field keeps its previous value, which is
        // null on first creation.
        if (extras_!= null) {
            if (extras_.containsKey("book")) {
                this.book = ((Book) extras_.getParcelable("book"));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Passing through super first makes getIntent() return the new intent before readBookExtra
        // reads it.
        super.setIntent(newIntent);
        readBookExtra();
    }
}
