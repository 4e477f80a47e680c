/*
 * Concrete share dialog whose views are wired through the AndroidAnnotations view-change notifier.
 * onCreate installs its own notifier, registers this fragment on it and reads the arguments, then
 * calls the base onCreate and restores the previous notifier. onCreateView inflates
 * layout_listen_book_menu_more when the base class returns no view. onViewCreated then fires the
 * notifier, which runs onViewChanged to find views, attach one listener per button and call
 * setupShare. onDestroyView drops the root view and the view fields.
 */
package com.alnedex.hmreader.app.book.controller;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.bean.Article;
import com.alnedex.hmreader.app.bean.Book;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ShareDialogFragmentImpl extends ShareDialogFragment implements HasViews, OnViewChangedListener {
    private View rootView;

    /**
     * Per-instance notifier. The registration in initFromBundle lands on it only because it is the
     * installed notifier during onCreate.
     */
    private final OnViewChangedNotifier viewHelper = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle bundle) {
        // replaceNotifier returns the notifier it displaces, so that one can be put back after the
        // base onCreate.
        OnViewChangedNotifier previousViewHelper = OnViewChangedNotifier.replaceNotifier(viewHelper);
        initFromBundle(bundle);
        super.onCreate(bundle);
        OnViewChangedNotifier.replaceNotifier(previousViewHelper);
    }

    /**
     * Returns null before onCreateView and after onDestroyView, when rootView is null.
     */
    public View findViewById(int id) {
        return (rootView == null ? null : rootView.findViewById(id));
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // This is an unchecked cast, so a wrong expected type fails at the caller's assignment
        // rather than here.
        return (T) findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        // A view supplied by the base class takes precedence over the default layout.
        rootView = super.onCreateView(inflater, container, bundle);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.layout_listen_book_menu_more, container, false);
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The view fields are cleared together with the root, and onViewChanged binds them again
        // when a new view is created.
        rootView = null;

        shareLayout = null;
        divider = null;
    }

    private void initFromBundle(Bundle bundle) {
        OnViewChangedNotifier.registerOnViewChangedListener((OnViewChangedListener) this);
        // The arguments are read before super.onCreate runs, so the book, article and chapter
        // fields are already set during the base setup.
        readArguments();
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        viewHelper.notifyViewChanged((HasViews) this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The layout_share view must be a LinearLayout for this cast. setupShare calls
        // setVisibility on shareLayout and divider without null checks, so the layout must contain
        // both ids.
        shareLayout = (LinearLayout) hasViews.internalFindViewById(R.id.layout_share);
        divider = hasViews.internalFindViewById(R.id.divider);
        View view_close = hasViews.internalFindViewById(R.id.btn_close);
        View view_author = hasViews.internalFindViewById(R.id.btn_author);
        View view_feedback = hasViews.internalFindViewById(R.id.btn_feedback);
        View view_share_moment = hasViews.internalFindViewById(R.id.btn_share_moment);
        View view_share_wechat = hasViews.internalFindViewById(R.id.btn_share_wechat);
        View view_share_qq = hasViews.internalFindViewById(R.id.btn_share_qq);
        View view_share_qzone = hasViews.internalFindViewById(R.id.btn_share_qzone);
        View view_share_sina = hasViews.internalFindViewById(R.id.btn_share_sina);
        View view_share_copy = hasViews.internalFindViewById(R.id.btn_copy_link);

        // Buttons that are missing from the layout are skipped, so a layout may leave out any of
        // these actions.
        if (view_close != null) {
            view_close.setOnClickListener(new ShareCloseListener(this));
        }
        if (view_author != null) {
            view_author.setOnClickListener(new AuthorClickListener(this));
        }
        if (view_feedback != null) {
            view_feedback.setOnClickListener(new FeedbackClickListener(this));
        }
        if (view_share_moment != null) {
            view_share_moment.setOnClickListener(new MomentsClickListener(this));
        }
        if (view_share_wechat != null) {
            view_share_wechat.setOnClickListener(new WechatClickListener(this));
        }
        if (view_share_qq != null) {
            view_share_qq.setOnClickListener(new QqClickListener(this));
        }
        if (view_share_qzone != null) {
            view_share_qzone.setOnClickListener(new QzoneClickListener(this));
        }
        if (view_share_sina != null) {
            view_share_sina.setOnClickListener(new SinaClickListener(this));
        }
        if (view_share_copy != null) {
            view_share_copy.setOnClickListener(new CopyLinkClickListener(this));
        }
        // setupShare runs last, after shareLayout and divider have been bound.
        setupShare();
    }

    /**
     * A key missing from the arguments leaves its field unchanged; for example, errorLocation
     * stays 0 for an article dialog.
     */
    private void readArguments() {
        Bundle args_ = getArguments();
        if (args_ != null) {
            if (args_.containsKey("book")) {
                book = ((Book) (args_.getParcelable("book")));
            }
            if (args_.containsKey("chapterId")) {
                chapterId = args_.getString("chapterId");
            }
            if (args_.containsKey("chapterName")) {
                chapterName = args_.getString("chapterName");
            }
            if (args_.containsKey("errorLocation")) {
                errorLocation = args_.getInt("errorLocation");
            }
            if (args_.containsKey("article")) {
                article = ((Article) (args_.getParcelable("article")));
            }
        }
    }
}
