/*
 * Extends RecommendListenBookActivity with AndroidAnnotations view binding. onCreate installs this
 * instance's notifier while the superclass onCreate runs, restores the previous notifier, and only
 * then sets the layout. Each setContentView overload notifies the registered listener, so
 * onViewChanged runs once the views exist and attaches the back-button listener.
 */
package com.alnedex.hmreader.app.book.controller;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.alnedex.hmreader.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RecommendListenBookActivity_ extends RecommendListenBookActivity
        implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier annotationHelper = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier swap must wrap init_ and super.onCreate so the listener registers with this
        // instance's notifier and not with a shared one.
        OnViewChangedNotifier contextHelper = OnViewChangedNotifier.replaceNotifier(this.annotationHelper);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(contextHelper);
        // The layout is set after super.onCreate, so the superclass cannot reach the views during
        // its own onCreate.
        setContentView(R.layout.activity_recommend_listen);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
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
        View view = hasViews.internalFindViewById(R.id.btn_back);
        // The null check keeps a layout without btn_back from failing the binding.
        if (view != null) {
            view.setOnClickListener(new RecommendBackClickListener(this));
        }
    }
}
