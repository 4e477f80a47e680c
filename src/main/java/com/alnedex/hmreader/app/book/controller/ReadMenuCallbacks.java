/*
 * Connects the reading menu to the controller: each callback turns a menu action into calls on the
 * controller, its reading view, its window or stored settings. Brightness is read and written
 * through the window attributes. Theme and font size changes update shared config before the view.
 * Navigation, catalog and download actions go to controller methods.
 */
package com.alnedex.hmreader.app.book.controller;

import android.view.Window;
import android.view.WindowManager;

import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.ReadTheme;
import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.common.cache.BookManager;
import com.alnedex.hmreader.common.config.ReaderConfig;
import com.alnedex.hmreader.common.util.PageLayout;
import com.alnedex.hmreader.common.util.UserSession;
import com.alnedex.hmreader.common.widget.ReadMenuView;

class ReadMenuCallbacks implements ReadMenuView.MenuCallback {
    private final BookReadController activity;

    ReadMenuCallbacks(BookReadController activity) {
        this.activity = activity;
    }

    @Override
    public void onMenuBack() {
        activity.exitReader();
    }

    @Override
    public float getBrightness() {
        // The value comes straight from the window attributes, so it can be the platform's
        // negative no override value rather than a number from 0 to 1.
        return activity.getWindow().getAttributes().screenBrightness;
    }

    @Override
    public void setBrightness(float brightness) {
        Window window = activity.getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        // The attributes must be set back on the window for the change to take effect.
        attributes.screenBrightness = brightness;
        window.setAttributes(attributes);
    }

    @Override
    public TextChapter getCurrentChapter() {
        return activity.bookView.getCurrentChapter();
    }

    @Override
    public void onMenuVisibilityChanged(boolean visible) {
        UserSession.updateWindowState(activity, visible);
    }

    @Override
    public void showFontDialog(android.support.v4.app.DialogFragment fontCollector, String absolutePath) {
        if (fontCollector != null) {
            fontCollector.show(activity.getSupportFragmentManager(), absolutePath);
        }
    }

    @Override
    public void onFontPanelOpen() {
        // Switches to read type 2 and enters listen mode (which reloads the book), then stores the
        // TTS read type on the stored copy if one exists, otherwise on the current book.
        activity.readType = 2;
        activity.switchToListenMode();
        Book book = BookManager.getInstance().findBook(activity.book.getBookId());
        if (book != null) {
            book.setReadType(Book.BOOK_READ_TYPE_TTS);
            BookManager.getInstance().saveBook(book);
        } else {
            activity.book.setReadType(Book.BOOK_READ_TYPE_TTS);
            BookManager.getInstance().saveBook(activity.book);
        }
    }

    @Override
    public void onNextChapter() {
        activity.goNextChapter(false);
    }

    @Override
    public void onPrevChapter() {
        activity.goPreviousChapter(false);
    }

    @Override
    public void onCatalogOpen() {
        TextCatalogAndBookmarkActivity.launch(activity, activity.book);
        // The catalog is launched first; the menu is hidden only if it exists.
        if(activity.readMenu != null){
            activity.readMenu.hideMenuAnimated();
        }
    }

    @Override
    public void onChapterProgressSeek(int progress) {
        // Refreshes the controller's cached current chapter before the target page is computed.
        activity.currentChapter = activity.bookView.getCurrentChapter();
        if (activity.currentChapter != null) {
            // Maps progress from 0 to 100 onto page indices. With 11 pages and progress 50, (10 *
            // 50) / 100.0f = 5.0, so page 5; progress 100 gives the last page, 10.
            final int pageIndex = (int) ((activity.currentChapter.getPagesCount() - 1) * progress / 100.0f);
            activity.bookView.jumpToPage(activity.currentChapter.getChapterId(), pageIndex);
        }
    }

    @Override
    public void setTheme(String theme) {
        // The theme is looked up before the view is told to apply it, and all three text views
        // take the theme's text color.
        ReadTheme readTheme = ReaderConfig.getTheme(theme);
        activity.bookView.applyTheme();
        activity.titleView.setTextColor(readTheme.getTextColor());
        activity.timeView.setTextColor(readTheme.getTextColor());
        activity.progressView.setTextColor(readTheme.getTextColor());
        activity.batteryView.invalidate();
        activity.applyBackgroundColor();
    }

    @Override
    public void onFontSizeChanged(int fontSize) {
        // Config and the shared page layout are updated before prefetching, so pages are laid out
        // with the new size.
        ReaderConfig.setFontSize(fontSize);
        PageLayout.getInstance().updateTextSize(fontSize);
        activity.bookView.prefetchAtPosition(fontSize);
        // After a size change, any sticky ad is removed from the overlay and detached from the
        // reading view.
        if (activity.stickAdView != null) {
            activity.overlayContainer.removeView(activity.stickAdView);
            activity.bookView.setStickADView(null);
        }
    }

    @Override
    public void onDownloadOpen() {
        activity.downloadFlowApp();
    }

    @Override
    public void onMenuToggled(boolean visible) {
        activity.onMenuVisibilityChanged(visible);
    }


}
