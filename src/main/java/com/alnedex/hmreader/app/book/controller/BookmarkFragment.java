/*
 * Wires the bookmark list views into BookmarkListFragment through the AndroidAnnotations view
 * notifier. During onCreate it registers itself with a private OnViewChangedNotifier and reads the
 * book argument. Once the view is created, the notifier calls onViewChanged, which looks up the
 * list and empty views, attaches the click listener and loads the bookmarks. onDestroyView clears
 * the view references so they are looked up again for the next view.
 */
package com.alnedex.hmreader.app.book.controller;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.bean.Book;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class BookmarkFragment extends BookmarkListFragment implements HasViews, OnViewChangedListener {

    private View contentView;
    private final OnViewChangedNotifier onViewChangedNotifier = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The private notifier is swapped in only while init runs, so the registration targets
        // this fragment; the previous notifier is then restored.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier);
        init(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    /**
     * Returns null before onCreateView and after onDestroyView, since contentView is unset then.
     */
    public View findViewById(int id) {
        return contentView == null ? null : contentView.findViewById(id);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The fragment_bookmark layout is inflated only when the superclass supplies no view.
        contentView = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_bookmark, container, false);
        }
        return contentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView = null;
        listView = null;
        emptyView = null;
    }

    private void init(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        listView = (ListView) hasViews.internalFindViewById(android.R.id.list);
        emptyView = hasViews.internalFindViewById(android.R.id.empty);
        if (listView != null) {
            listView.setOnItemClickListener(new BookmarkItemClickListener(this));
        }
        // Runs after both the book argument and the views are in place, since loadBookmarks uses
        // book and listView.
        loadBookmarks();
    }

    private void injectFragmentArguments() {
        Bundle arguments = getArguments();
        if (arguments != null && arguments.containsKey("book")) {
            book = (Book) arguments.getParcelable("book");
        }
    }

}
