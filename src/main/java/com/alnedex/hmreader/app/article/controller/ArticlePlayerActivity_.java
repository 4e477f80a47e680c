/*
 * Wires the player screen's start-up: onCreate reads the "article" extra and sets the layout. Each
 * setContentView call notifies this class, whose onViewChanged finds the views, attaches the two
 * click listeners and then runs afterViews. So afterViews runs inside onCreate once the views
 * exist, and any later setContentView call would run it again.
 */
package com.alnedex.hmreader.app.article.controller;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alnedex.hmreader.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * 资讯播放页的界面类：读取 article，设置布局，绑定控件与按钮点击，然后调用 afterViews。
 */
public final class ArticlePlayerActivity_ extends ArticlePlayerActivity implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier annotationHelper = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in before init_ so the listener registration lands on this
        // instance's helper; the previous one is put back after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(annotationHelper);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_article_player);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        // Without the extra, the field keeps its previous value, which is null on first creation.
        if (extras_ != null && extras_.containsKey("article")) {
            article = extras_.getParcelable("article");
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // A new intent re-reads the extra, but the views change only when showArticle runs again.
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        annotationHelper.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        annotationHelper.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        annotationHelper.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        titleView = (TextView) hasViews.internalFindViewById(R.id.article_title);
        authorView = (TextView) hasViews.internalFindViewById(R.id.article_author);
        playButton = (ImageButton) hasViews.internalFindViewById(R.id.article_play);
        View nextButton = hasViews.internalFindViewById(R.id.article_next);
        // If the layout lacks a button, that button is simply left without a listener.
        if (playButton != null) {
            playButton.setOnClickListener(new ArticleControlClickListener(this, false));
        }
        if (nextButton != null) {
            nextButton.setOnClickListener(new ArticleControlClickListener(this, true));
        }
        afterViews();
    }
}
