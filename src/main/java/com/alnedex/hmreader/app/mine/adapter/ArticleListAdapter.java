/*
 * Binds article rows with the title, update time, author, cover, a download badge and a play
 * checkbox, and attaches listeners for play, open, more and author taps. selectedPosition marks
 * the row whose checkbox is checked. It comes from the inherited findPlayingPosition, computed at
 * construction and again on every notifyDataSetChanged, so the check follows whatever is playing
 * whenever the list is refreshed.
 */
package com.alnedex.hmreader.app.mine.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.iflytek.lab.util.IflyHelper;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.bean.Article;
import com.alnedex.hmreader.common.adapter.BaseListAdapter;
import com.alnedex.hmreader.common.adapter.ViewHolder;
import com.alnedex.hmreader.common.storage.ChapterFileStore;

import java.util.ArrayList;
import java.util.List;

public class ArticleListAdapter extends BaseListAdapter<Article> {

    /**
     * The list passed in is cast to ArrayList, so callers must supply an ArrayList or the
     * constructor throws ClassCastException.
     */
    ArrayList<Article> articles = null;
    /**
     * -1 means no row is checked; findPlayingPosition decides the value.
     */
    private int selectedPosition = -1;
    Context context;

    public ArticleListAdapter(Context context, List<Article> list, int resId) {
        super(context, list, resId);
        articles = (ArrayList<Article>) list;
        this.context = context;
        selectedPosition = findPlayingPosition(articles);
    }

    @Override
    public void convert(ViewHolder holder, final Article article, final int position) {
        RelativeLayout collectBook = (RelativeLayout) holder.getView(R.id.collect_layout);
        TextView articleTitle = (TextView) collectBook.findViewById(R.id.articleTitle);
        TextView articleName = (TextView) collectBook.findViewById(R.id.articleName);
        ImageView articleDownloadStatus = (ImageView) collectBook.findViewById(R.id.download_status);
        TextView releaseTime = (TextView) collectBook.findViewById(R.id.releaseTime);
        SimpleDraweeView msgImage = (SimpleDraweeView) collectBook.findViewById(R.id.msgImage);
        TextView articlePopupImage = (TextView) collectBook.findViewById(R.id.more);
        final CheckBox check = (CheckBox) collectBook.findViewById(R.id.play_select);
        if (article != null) {
            articleTitle.setText(article.getTitle());
            releaseTime.setText(IflyHelper.updateTimeMsg(article.getUpdateTime()));
            articleName.setText(article.getAuthor());
            if (!TextUtils.isEmpty(article.absoluteCoverUrl())) {
                msgImage.setImageURI(article.absoluteCoverUrl());
            }
        }

        // A downloaded article shows the done badge even if a download is also in progress; the
        // in-progress badge shows only when it is not yet downloaded, and neither badge shows
        // otherwise.
        if (ChapterFileStore.getInstance().isArticleDownloaded(article)) {
            articleDownloadStatus.setBackgroundResource(R.drawable.article_download_done);
            articleDownloadStatus.setVisibility(View.VISIBLE);
        } else if (ChapterFileStore.getInstance().isDownloading(article)) {
            articleDownloadStatus.setBackgroundResource(R.drawable.article_download_doing);
            articleDownloadStatus.setVisibility(View.VISIBLE);
        } else {
            articleDownloadStatus.setVisibility(View.GONE);
        }

        // Only the row at selectedPosition is checked; every other row is explicitly unchecked so
        // each bind sets the state.
        if (selectedPosition == position) {
            check.setChecked(true);
        } else {
            check.setChecked(false);
        }

        // New listeners are made on every bind so each one carries the article of the row being
        // bound now.
        check.setOnClickListener(new ArticlePlayClickListener(this, article));
        collectBook.setOnClickListener(new ArticleItemClickListener(this, article));
        articlePopupImage.setOnClickListener(new ArticleMoreClickListener(this, article));
        articleName.setOnClickListener(new ArticleAuthorClickListener(this, article));
    }


    @Override
    public void notifyDataSetChanged() {
        // The playing position is recomputed before the base refresh so that the rows being
        // rebound compare against the current value.
        selectedPosition = findPlayingPosition(articles);
        super.notifyDataSetChanged();
    }
}
