/*
 * Adds startup wiring to the buy dialog. Before the parent onCreate, it registers for view changes
 * and copies the book, chapter and pay-by-play extras into parent fields. Whenever any
 * setContentView variant runs, onViewChanged binds the sheet's views, attaches the confirm, cancel
 * and close handlers and calls loadInitialData, and only then attaches the auto-buy listener.
 * setIntent rereads the extras, so a new intent replaces the fields for the keys it contains.
 */
package com.alnedex.hmreader.app.book.controller;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.TextView;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.TextChapter;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that reads the book, chapter and pay-by-play extras before the parent onCreate, binds
 * the buy sheet once the parent sets its layout, and then loads the prices and the balance.
 */
public final class BuyActivity_ extends BuyDialogActivity implements HasViews, OnViewChangedListener {

    /**
     * Receives the listener registered in init_ because onCreate installs it with replaceNotifier
     * around init_ and super.onCreate.
     */
    private final OnViewChangedNotifier annotationHelper = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.annotationHelper);
        init_(savedInstanceState);
        // Extras are read before this call, so the parent's onCreate, and any setContentView made
        // inside it, already see book, chapter and payByPlay.
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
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
        this.scopeGrid = ((GridView) hasViews.internalFindViewById(R.id.scope_grid));
        this.priceText = ((TextView) hasViews.internalFindViewById(R.id.price_text));
        this.priceLabel = ((TextView) hasViews.internalFindViewById(R.id.price_label));
        this.originalPriceText = ((TextView) hasViews.internalFindViewById(R.id.original_price));
        this.balanceText = ((TextView) hasViews.internalFindViewById(R.id.balance_text));
        this.autoBuyBox = ((CheckBox) hasViews.internalFindViewById(R.id.auto_buy));
        this.vt9Container = hasViews.internalFindViewById(R.id.vt9_container);
        this.autoBuyDivider = hasViews.internalFindViewById(R.id.auto_buy_divider);
        this.confirmButton = ((Button) hasViews.internalFindViewById(R.id.btn_confirm));
        View cancel = hasViews.internalFindViewById(R.id.btn_cancel);
        View close = hasViews.internalFindViewById(R.id.btn_close);
        // Each click handler is attached only when its view exists in the layout, so a layout
        // without that button loses the action instead of crashing.
        if (confirmButton != null) {
            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onPayClicked();
                }
            });
        }
        if (cancel != null) {
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onCancelClicked();
                }
            });
        }
        if (close != null) {
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onCloseClicked();
                }
            });
        }
        // Runs on every view change, after all view fields and click handlers are set.
        loadInitialData();
        // Attached after the initial check state is set, so only the user's choice is saved.
        if (autoBuyBox != null) {
            autoBuyBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    saveAutoBuy(isChecked);
                }
            });
        }
    }

    /**
     * Each field is written only when its key is present, and a missing key keeps the current
     * value. For an intent holding just "is.pay.by.play"=true, payByPlay becomes true while book
     * and chapter stay as they were; an intent with no extras changes nothing.
     */
    private void readIntentExtras() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_ != null) {
            if (extras_.containsKey("book")) {
                this.book = ((Book) extras_.getParcelable("book"));
            }
            if (extras_.containsKey("chapter")) {
                // chapter is read as a Serializable and book as a Parcelable, so the sender must
                // store each with the matching put call.
                this.chapter = ((TextChapter) extras_.getSerializable("chapter"));
            }
            if (extras_.containsKey("is.pay.by.play")) {
                this.payByPlay = extras_.getBoolean("is.pay.by.play");
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        readIntentExtras();
    }
}
