/*
 * Sets up the book detail screen on top of BookDetailPage. It takes the book id from the launch
 * intent and inflates the layout. Once the view tree exists, it binds every view field, attaches a
 * listener to each button and then starts the page. OnViewChangedNotifier drives the binding:
 * onCreate registers this activity with its own notifier, and each setContentView variant tells
 * that notifier, which calls back into onViewChanged.
 */
package com.alnedex.hmreader.app.book.controller;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.common.widget.BookDetailScrollView;
import com.alnedex.hmreader.common.widget.ImageTextView;
import com.facebook.drawee.view.SimpleDraweeView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * 书籍详情页（BookDetailPage）的界面类：读取 bookId，设置布局，绑定控件和各按钮的点击，然后调用 initPage。
 * 按钮点击经 BookDetailClick* 转到下面按字母命名的方法，再到 BookDetailPage 中对应的处理。
 */
public final class BookDetailActivity_ extends BookDetailPage implements HasViews, OnViewChangedListener {

    /**
     * Private notifier fired by setContentView; onViewChanged is reached only through it.
     */
    private final OnViewChangedNotifier annotationHelper = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The helper is the current notifier only while init_ and super.onCreate run, so the
        // registration in init_ goes to it; the previous notifier is put back afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(annotationHelper);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Inflating after super.onCreate fires onViewChanged, so views are bound and initPage runs
        // only after init_ has read bookId.
        setContentView(R.layout.activity_book_detail);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        // Without a bookId extra, the field keeps whatever value it already holds.
        if (extras_ != null && extras_.containsKey("bookId")) {
            bookId = extras_.getString("bookId");
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // For a new intent only the extra is read again; views are not rebound and initPage is not
        // called from here.
        injectExtras_();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Lets onViewChanged look up views through the HasViews interface.
        return findViewById(id);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every setContentView form notifies the helper, so each new content view rebinds all
        // fields and runs initPage again.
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
        // Ids missing from the layout leave their field null; a found view must be of the declared
        // widget type, or the cast throws ClassCastException.
        coverImage = (SimpleDraweeView) hasViews.internalFindViewById(R.id.coverImage);
        audioIcon = (ImageView) hasViews.internalFindViewById(R.id.audioIcon);
        audioLayout = (RelativeLayout) hasViews.internalFindViewById(R.id.audioLayout);
        nameText = (TextView) hasViews.internalFindViewById(R.id.nameText);
        authorText = (TextView) hasViews.internalFindViewById(R.id.authorText);
        authorLabel = (TextView) hasViews.internalFindViewById(R.id.authorLabel);
        anchorLabel = (TextView) hasViews.internalFindViewById(R.id.anchorLabel);
        secondCategoryText = (TextView) hasViews.internalFindViewById(R.id.secondCategoryText);
        anchorText = (TextView) hasViews.internalFindViewById(R.id.anchorText);
        thirdCategoryText = (TextView) hasViews.internalFindViewById(R.id.thirdCategoryText);
        thirdCategoryLabel = (TextView) hasViews.internalFindViewById(R.id.thirdCategoryLabel);
        wordsText = (TextView) hasViews.internalFindViewById(R.id.wordsText);
        serialStatusText = (TextView) hasViews.internalFindViewById(R.id.serialStatusText);
        priceText = (TextView) hasViews.internalFindViewById(R.id.priceText);
        promotionPriceText = (TextView) hasViews.internalFindViewById(R.id.promotionPriceText);
        subtitleText = (TextView) hasViews.internalFindViewById(R.id.subtitleText);
        tagText = (TextView) hasViews.internalFindViewById(R.id.tagText);
        shelfButton = (LinearLayout) hasViews.internalFindViewById(R.id.shelfButton);
        shelfButtonText = (TextView) hasViews.internalFindViewById(R.id.shelfButtonText);
        descriptionText = (TextView) hasViews.internalFindViewById(R.id.descriptionText);
        expandButton = (TextView) hasViews.internalFindViewById(R.id.expandButton);
        headerText = (TextView) hasViews.internalFindViewById(R.id.headerText);
        footerText = (TextView) hasViews.internalFindViewById(R.id.footerText);
        noteLayout = (RelativeLayout) hasViews.internalFindViewById(R.id.noteLayout);
        latestChapterText = (TextView) hasViews.internalFindViewById(R.id.latestChapterText);
        updateTimeText = (TextView) hasViews.internalFindViewById(R.id.updateTimeText);
        audioChapterText = (TextView) hasViews.internalFindViewById(R.id.audioChapterText);
        audioUpdateTimeText = (TextView) hasViews.internalFindViewById(R.id.audioUpdateTimeText);
        recommendContainer = (LinearLayout) hasViews.internalFindViewById(R.id.recommendContainer);
        refreshRecommendView = (ImageTextView) hasViews.internalFindViewById(R.id.refreshRecommendView);
        recommendTitleText = (TextView) hasViews.internalFindViewById(R.id.recommendTitleText);
        copyrightNameText = (TextView) hasViews.internalFindViewById(R.id.copyrightNameText);
        copyrightContentText = (TextView) hasViews.internalFindViewById(R.id.copyrightContentText);
        copyrightLabel = (TextView) hasViews.internalFindViewById(R.id.copyrightLabel);
        scrollView = (BookDetailScrollView) hasViews.internalFindViewById(R.id.scrollView);
        bottomBar = (RelativeLayout) hasViews.internalFindViewById(R.id.bottomBar);
        contentView = hasViews.internalFindViewById(R.id.contentView);
        headerLayout = (LinearLayout) hasViews.internalFindViewById(R.id.headerLayout);
        promoImage = (ImageView) hasViews.internalFindViewById(R.id.promoImage);
        recommendHint = (TextView) hasViews.internalFindViewById(R.id.recommendHint);
        coverMask = hasViews.internalFindViewById(R.id.coverMask);
        // Each button gets its own small listener class that holds this activity; ids not in the
        // layout are skipped by setClick_.
        setClick_(hasViews, R.id.btn_read, new StartReadingClickListener(this));
        setClick_(hasViews, R.id.btn_more, new OptionsClickListener(this));
        setClick_(hasViews, R.id.btn_back, new CloseClickListener(this));
        setClick_(hasViews, R.id.btn_listen, new StartListeningClickListener(this));
        setClick_(hasViews, R.id.btn_retry, new RetryClickListener(this));
        setClick_(hasViews, R.id.shelfButton, new ShelfButtonClickListener(this));
        setClick_(hasViews, R.id.noteLayout, new BookReviewsClickListener(this));
        setClick_(hasViews, R.id.btn_download, new DownloadPageClickListener(this));
        setClick_(hasViews, R.id.refreshRecommendView, new NextRecommendPageClickListener(this));
        setClick_(hasViews, R.id.authorText, new AuthorPageClickListener(this));
        setClick_(hasViews, R.id.anchorText, new AnchorPageClickListener(this));
        setClick_(hasViews, R.id.secondCategoryText, new CategoryPageClickListener(this));
        setClick_(hasViews, R.id.thirdCategoryText, new ThirdCategoryPageClickListener(this));
        setClick_(hasViews, R.id.expandButton, new DescriptionClickListener(this));
        setClick_(hasViews, R.id.audioLayout, new ReadOrListenClickListener(this));
        setClick_(hasViews, R.id.btn_chapter_download, new ChapterPickerClickListener(this));
        // initPage comes last, after every field and click listener is in place.
        initPage();
    }

    private static void setClick_(HasViews hasViews, int id, View.OnClickListener listener) {
        View view = hasViews.internalFindViewById(id);
        // A view that is not found is skipped quietly rather than failing the binding.
        if (view != null) {
            view.setOnClickListener(listener);
        }
    }
}
