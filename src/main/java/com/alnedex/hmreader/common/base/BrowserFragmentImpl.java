/*
 * Fills BrowserFragment's fields for the framework. onCreate copies the title, url, toolbar flag
 * and recommended-books info from the arguments, and onCreateView keeps the root view.
 * onViewCreated makes the notifier call onViewChanged, which looks up the views, wires the error
 * layout to clickError and the back button to goBack, then calls setView. onDestroyView clears
 * each bound view field so that none outlives its view.
 */
package com.alnedex.hmreader.common.base;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.bean.TextBooksRecommendedInfo;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Reads BrowserFragment's arguments, inflates its layout and binds its views through the
 * androidannotations notifier, then calls setView.
 */
public final class BrowserFragmentImpl extends BrowserFragment implements HasViews, OnViewChangedListener {

    private View rootView;
    private final OnViewChangedNotifier viewHelper = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle bundle) {
        // This fragment's notifier stays current only while onCreate runs, so the registration
        // below attaches to it; the previous notifier is restored afterwards.
        OnViewChangedNotifier previousViewHelper = OnViewChangedNotifier.replaceNotifier(viewHelper);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Arguments are read before super.onCreate, so the superclass already sees the fields set.
        readArguments();
        super.onCreate(bundle);
        OnViewChangedNotifier.replaceNotifier(previousViewHelper);
    }

    private void readArguments() {
        Bundle args = getArguments();
        if (args != null) {
            // Each key is checked first, so a missing key keeps the field's current value instead
            // of overwriting it with null or false.
            if (args.containsKey("title")) {
                title = args.getString("title");
            }
            if (args.containsKey("url")) {
                url = args.getString("url");
            }
            if (args.containsKey("show_toolbar")) {
                showToolBar = args.getBoolean("show_toolbar");
            }
            if (args.containsKey("textBooksRecommendedInfo")) {
                textBooksRecommendedInfo = (TextBooksRecommendedInfo) args.getParcelable("textBooksRecommendedInfo");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        // A view returned by the superclass is kept; only when there is none is fragment_browser
        // inflated, unattached, for the framework to add to container.
        rootView = super.onCreateView(inflater, container, bundle);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_browser, container, false);
        }
        return rootView;
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Null while no view exists, before onCreateView or after onDestroyView, so lookups then
        // give null instead of throwing.
        return rootView == null ? null : (T) rootView.findViewById(id);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // Triggers onViewChanged once the view exists and the superclass has handled it.
        viewHelper.notifyViewChanged(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        rootView = null;
        titleBar = null;
        titleView = null;
        webView = null;
        errorLayout = null;
        swipeRefreshLayout = null;
        btnBack = null;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        titleBar = (ViewGroup) hasViews.internalFindViewById(R.id.title_bar);
        titleView = (TextView) hasViews.internalFindViewById(R.id.title);
        webView = (WebView) hasViews.internalFindViewById(R.id.webview);
        errorLayout = (RelativeLayout) hasViews.internalFindViewById(R.id.error);
        swipeRefreshLayout = (SwipeRefreshLayout) hasViews.internalFindViewById(R.id.swipe_refresh);
        btnBack = hasViews.internalFindViewById(R.id.btn_back);
        // A layout without these ids leaves the fields null and gets no click listener.
        if (errorLayout != null) {
            errorLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickError();
                }
            });
        }
        if (btnBack != null) {
            btnBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goBack();
                }
            });
        }
        // Called last, once every field above is bound.
        setView();
    }
}
