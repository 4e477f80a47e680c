/*
 * Supplies chapters and chapter metadata to BookView for the reader controller. A chapter id at or
 * below zero means the reader ran past the book's start or end, which yields tips only for the
 * current chapter. A positive id is loaded through LoadChapterTask unless the view already holds
 * it; in that case only a paid current chapter triggers a purchase. Metadata comes from the
 * controller's catalog when it belongs to the same book, and otherwise from TextChapterInfoHelper.
 */
package com.alnedex.hmreader.app.book.controller;

import android.text.TextUtils;

import com.iflytek.lab.util.IflyHelper;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.Logging;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.app.bean.TextChapterInfo;
import com.alnedex.hmreader.app.book.chapter.RecommendLoader;
import com.alnedex.hmreader.common.config.ReaderConfig;
import com.alnedex.hmreader.common.cache.TextChapterInfoHelper;
import com.alnedex.hmreader.common.util.UserSession;
import com.alnedex.hmreader.common.widget.BookView;
import com.alnedex.hmreader.common.widget.ChapterLoadListener;

class ChapterNavCallback implements BookView.ChapterProvider {

    final BookReadController controller;

    ChapterNavCallback(BookReadController controller) {
        this.controller = controller;
    }

    @Override
    public void loadChapter(final Book book, final int chapterId, int page, final boolean isCurrentChapter, boolean isPreChapter, final ChapterLoadListener chapterView, final String loadTag) {
        // 章节id<=0时，要么第一章，要么最后一章
        if (chapterId <= 0) {
            // 仅当前章节才提示
            if (isCurrentChapter) {
                // Moving past the edge in the non-previous direction shows the first-chapter tip,
                // using the night-style tip in night mode.
                if (!isPreChapter) {
                    if (ReaderConfig.isNightMode(controller)) {
                        controller.showNightTip(R.string.first_chapter, 3);
                    } else {
                        controller.showToast(R.string.first_chapter, 3);
                    }
                } else {
                    // Past the last chapter, a logged-in user with network gets recommendations
                    // loaded; otherwise the end tips are shown.
                    if (UserSession.loggedIn && IflyHelper.isConnectNetwork(controller)) {
                        // 读完提示
                        RecommendLoader loader = new RecommendLoader(controller);
                        loader.loadRecommended(book.getBookId());
                    } else {
                        controller.showEndTips();
                    }
                }
            }
        } else {
            if (controller.chapterInfos != null) {
            }
            TextChapter textChapter = controller.bookView.getChapter(chapterId);
            // The task is built up front so it can run now for an uncached chapter, or later as
            // the failure fallback of a purchase.
            Runnable lockCallback = new LoadChapterTask(this, isCurrentChapter, chapterView, page, book, loadTag, chapterId);
            if (null == textChapter) {
                lockCallback.run();
            } else {
                if (isCurrentChapter) {
                    // A chapter the view already holds is acted on only when it is current and
                    // paid; otherwise nothing is loaded again.
                    if (TextChapter.isPayChapter(book, textChapter)) {
                        controller.buyChapter(textChapter, page, false, new PurchaseChapterCallback(this, book, chapterView, isCurrentChapter, lockCallback), "loadChapter" + loadTag);
                    }
                }
            }
        }
    }

    @Override
    public TextChapterInfo getChapterInfo(Book book) {
        if (book == null || controller.book == null) {
            return null;
        }
        // Both the book id and the isVt9Book flag must match the controller's book before its
        // catalog is used; an empty catalog also falls back to the helper.
        if (!TextUtils.equals(book.getBookId(), controller.book.getBookId()) || book.isVt9Book() != controller.book.isVt9Book() || ListUtils.isEmpty(controller.chapterInfos)) {
            return TextChapterInfoHelper.getInstance().getFirstChapter(book.getBookId(), book.isVt9Book());
        } else {
            TextChapterInfo chapterInfo = controller.chapterInfos.get(0);
            if (chapterInfo == null) {
                chapterInfo = TextChapterInfoHelper.getInstance().getFirstChapter(book.getBookId(), book.isVt9Book());
            }
            return chapterInfo;
        }
    }

    @Override
    public TextChapterInfo getChapterInfoById(Book book, int chapterId) {
        if (book == null || controller.book == null) {
            return null;
        }
        // A linear scan of the controller's catalog returns the first entry with this id. No
        // match, or a different book, falls through to the helper query.
        if (book.getBookId().equals(controller.book.getBookId()) && book.isVt9Book() == controller.book.isVt9Book() && !ListUtils.isEmpty(controller.chapterInfos)) {
            for (TextChapterInfo chapterInfo : controller.chapterInfos) {
                if (chapterInfo != null && chapterInfo.getChapterId() == chapterId) {
                    Logging.d("devuser1", "find the chapterId: " + chapterId);
                    return chapterInfo;
                }
            }
        }
        return TextChapterInfoHelper.getInstance().queryChapter(book.getBookId(), book.isVt9Book(), chapterId);
    }
}
