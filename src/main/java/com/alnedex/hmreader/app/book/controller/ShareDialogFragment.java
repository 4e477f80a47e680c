/*
 * Dialog offering share targets, the author page and feedback for either a book or an article.
 * Both factories create the ShareDialogFragmentImpl subclass and put the book or article and the
 * chapter details into the arguments. That subclass reads them back into the package fields and
 * calls setupShare once the views are bound. setupShare must run before any share or copy action,
 * because those use the ShareHelper it creates. Every share, copy and feedback action closes the
 * dialog.
 */
package com.alnedex.hmreader.app.book.controller;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.iflytek.lab.util.IflyHelper;
import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.article.controller.ArticleNavigator;
import com.alnedex.hmreader.app.bean.Article;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.share.bean.ShareInfo;
import com.alnedex.hmreader.app.share.helper.ShareHelper;
import com.alnedex.hmreader.common.base.BaseDialogFragment;
import com.alnedex.hmreader.common.base.BaseActivity;
import com.alnedex.hmreader.common.config.ConfigFlags;

public class ShareDialogFragment extends BaseDialogFragment {
    LinearLayout shareLayout;
    View divider;

    /**
     * Normally only one of book or article is set. If both are set, book wins in setupShare and
     * openAuthorPage, but sendFeedback opens feedback for both.
     */
    Book book;
    Article article;
    String chapterId;
    String chapterName;
    /**
     * errorLocation stays 0 when the dialog is built with the article factory.
     */
    int errorLocation;

    private ShareInfo shareInfo;
    private ShareHelper shareHelper;

    public static ShareDialogFragment newInstance(Book book, String chapterId, String chapterName, int errorLocation) {
        ShareDialogFragment dialogFragment = new ShareDialogFragmentImpl();
        Bundle args = new Bundle();
        args.putParcelable("book", book);
        args.putString("chapterId", chapterId);
        args.putString("chapterName", chapterName);
        args.putInt("errorLocation", errorLocation);
        dialogFragment.setArguments(args);
        return dialogFragment;
    }

    public static ShareDialogFragment newInstance(Article article) {
        ShareDialogFragment dialogFragment = new ShareDialogFragmentImpl();
        Bundle args = new Bundle();
        args.putParcelable("article", article);
        dialogFragment.setArguments(args);
        return dialogFragment;
    }

    void setupShare() {
        // The share flag only controls visibility; the ShareHelper below is created whether or not
        // sharing is enabled.
        divider.setVisibility(ConfigFlags.isShareEnabled() ? View.VISIBLE : View.GONE);
        shareLayout.setVisibility(ConfigFlags.isShareEnabled() ? View.VISIBLE : View.GONE);

        shareHelper = new ShareHelper(getContext());
        shareInfo = new ShareInfo();
        if (book != null) {
            shareInfo.setShareId(book.getBookId());
            shareInfo.setShareTitle(book.getName());
            shareInfo.setShareText(book.getDescription());
            shareInfo.setShareImageUrl(book.absoluteCoverUrl());
            // Type 1 marks a book share and type 2 an article share. If neither book nor article
            // is set, no ShareInfo field is filled in before it is handed to the helper.
            shareInfo.setShareType(1);
            shareInfo.setShareBookAuthor(book.getAuthor());
        } else if (article != null) {
            shareInfo.setShareId(article.getArticleId());
            shareInfo.setShareTitle(article.getTitle());
            // For an article, the author name is used as the share text.
            shareInfo.setShareText(article.getAuthor());
            shareInfo.setShareImageUrl(article.absoluteCoverUrl());
            // The audio link is left out when the URL is empty or is the literal text "null".
            if (!TextUtils.isEmpty(article.getAudioUrl()) && !"null".equals(article.getAudioUrl())) {
                shareInfo.setShareAudioLink(article.absoluteAudioUrl());
            }
            shareInfo.setShareType(2);
        }
        shareHelper.setShareInfo(shareInfo);
    }

    void dismissDialog() {
        closeDialog();
    }

    void closeDialog() {
        dismiss();
    }

    /**
     * The article's author is used only when no book is set. A blank id shows a toast instead of
     * opening the page, and in both cases the dialog stays open.
     */
    void openAuthorPage() {
        String authorId = null;
        if (book != null) {
            authorId = book.getAuthorId();
        } else if (article != null) {
            authorId = article.getAuthorId();
        }
        if (StringUtils.isBlank(authorId)) {
            showToast("\u8be5\u4f5c\u8005\u9875\u9762\u6682\u672a\u4e0a\u7ebf");
        } else {
            ArticleNavigator.openAuthor(getActivity(), authorId);
        }
    }

    /**
     * Both branches can run. Type 1 passes the book id and chapter details, and type 2 passes the
     * whole article.
     */
    void sendFeedback() {
        if (book != null) {
            FeedbackSender.openFeedback(getActivity(), 1, book.getBookId(),
                    chapterId, chapterName, errorLocation);
        }
        if (article != null) {
            FeedbackSender.openFeedback(getActivity(), 2, article);
        }
        closeDialog();
    }

    void shareToMoments() {
        shareHelper.shareToMoments();
        closeDialog();
    }

    void shareToWechat() {
        shareHelper.shareToWechat();
        closeDialog();
    }

    void shareToQq() {
        shareHelper.shareToQq();
        closeDialog();
    }

    void shareToQzone() {
        shareHelper.shareToQzone();
        closeDialog();
    }

    /**
     * Sina sharing and copyLink close the dialog before acting, while the other share methods
     * close it afterwards.
     */
    void shareToSina() {
        closeDialog();
        shareHelper.shareToSina();
    }

    void copyLink() {
        closeDialog();
        // Concatenating with an empty string turns a null link into the text "null" rather than
        // throwing.
        IflyHelper.copyText(getContext(), "" + shareHelper.getShareLink());
        ((BaseActivity) getContext()).showToast(R.string.share_copy_link, Toast.LENGTH_LONG);
    }
}
