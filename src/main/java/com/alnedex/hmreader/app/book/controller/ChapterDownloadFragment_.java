/*
 * Adds argument injection and view binding to the chapter download dialog fragment. onCreate
 * registers the fragment with its own notifier and copies the arguments into parent fields.
 * onCreateView keeps the parent's view or inflates the download layout. onViewCreated then
 * triggers onViewChanged, which binds the views, wires the close button and calls initViews last.
 * onDestroyView drops the root and every bound view, and the next onCreateView and onViewCreated
 * pass binds them again.
 */
package com.alnedex.hmreader.app.book.controller;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.TextChapter;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that injects the "book", "startChapter" and "downloadChapterCount" arguments, inflates
 * the download dialog and binds its views before initViews runs.
 */
public final class ChapterDownloadFragment_ extends ChapterDownloadFragment implements HasViews, OnViewChangedListener {

    private View contentView;
    /**
     * Collects this fragment's listener during init; onCreate installs it only around init and
     * super.onCreate.
     */
    private final OnViewChangedNotifier onViewChangedNotifier = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier);
        init(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public View findViewById(int id) {
        // Searches only inside the view made in onCreateView, returning null before it exists or
        // after onDestroyView clears it.
        return contentView == null ? null : contentView.findViewById(id);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Keeps the parent's view when it provides one and inflates the default layout only on
        // null. attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        contentView = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_chapter_download, container, false);
        }
        return contentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the root and each bound field after the parent tears down the view, so the
        // fragment, which can outlive its view, holds no references to the old hierarchy.
        contentView = null;
        downloadFromText = null;
        chapterGrid = null;
        priceLabel = null;
        priceText = null;
        originalPriceText = null;
        balanceText = null;
        downloadButton = null;
        discountText = null;
        chargeCountText = null;
        chargeLayer = null;
        priceHintLayer = null;
    }

    private void init(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding waits until the view exists; in onCreate the notifier only recorded the
        // listener.
        onViewChangedNotifier.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        downloadFromText = (TextView) hasViews.internalFindViewById(R.id.download_from);
        chapterGrid = (GridView) hasViews.internalFindViewById(R.id.chapter_grid);
        priceLabel = (TextView) hasViews.internalFindViewById(R.id.price_label);
        priceText = (TextView) hasViews.internalFindViewById(R.id.price_text);
        originalPriceText = (TextView) hasViews.internalFindViewById(R.id.original_price);
        balanceText = (TextView) hasViews.internalFindViewById(R.id.balance_text);
        downloadButton = (Button) hasViews.internalFindViewById(R.id.download_button);
        discountText = (TextView) hasViews.internalFindViewById(R.id.discount_text);
        chargeCountText = (TextView) hasViews.internalFindViewById(R.id.charge_count);
        chargeLayer = hasViews.internalFindViewById(R.id.charge_layer);
        priceHintLayer = hasViews.internalFindViewById(R.id.price_hint_layer);
        View close = hasViews.internalFindViewById(R.id.btn_close);
        if (close != null) {
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    closeDialog();
                }
            });
        }
        // Called last, so initViews sees every field above with the close handler already
        // attached.
        initViews();
    }

    /**
     * Each field is written only when its key exists, and a missing arguments bundle changes
     * nothing. The int under "downloadChapterCount" is stored in startIndex.
     */
    private void injectFragmentArguments() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            if (arguments.containsKey("book")) {
                book = (Book) arguments.getParcelable("book");
            }
            if (arguments.containsKey("startChapter")) {
                // startChapter is read as a Serializable while book is read as a Parcelable, so
                // the caller must store each with the matching put call.
                startChapter = (TextChapter) arguments.getSerializable("startChapter");
            }
            if (arguments.containsKey("downloadChapterCount")) {
                startIndex = arguments.getInt("downloadChapterCount");
            }
        }
    }
}
