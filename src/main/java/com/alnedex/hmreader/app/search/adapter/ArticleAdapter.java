/*
 * Binds search-result articles to list rows, highlights the search keyword in title and author,
 * shows download state and audio duration, and checks the play box of one selected row. Each row
 * gets four click listeners that share this adapter's context, its copied article list and
 * selectedPosition. The play listener writes selectedPosition and clears autoUpdateSelection
 * before calling notifyDataSetChanged. That refresh then keeps the manual choice once instead of
 * recomputing it with findPlayingPosition.
 */
package com.alnedex.hmreader.app.search.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.bean.Article;
import com.alnedex.hmreader.common.adapter.BaseListAdapter;
import com.alnedex.hmreader.common.adapter.ViewHolder;
import com.alnedex.hmreader.common.storage.ChapterFileStore;
import com.alnedex.hmreader.common.widget.HighLightTextView;

import java.util.ArrayList;
import java.util.List;

public class ArticleAdapter extends BaseListAdapter<Article> {
    private String keyword = "";
    /**
     * Index of the row whose play checkbox is checked; -1 means no row is checked, since no
     * position equals it.
     */
    int selectedPosition = -1;
    /**
     * Copy of the list given at construction, which the listeners hand to playback and navigation
     * as the surrounding article list.
     */
    ArrayList<Article> articles;
    Context context;


    public ArticleAdapter(Context context, List<Article> list, int itemId, String keyword) {
        super(context, list, itemId);
        this.keyword = keyword;
        articles = new ArrayList<>(list);
        this.context = context;
        selectedPosition = findPlayingPosition(articles);
    }

    @Override
    public void convert(ViewHolder holder, Article article, int position) {
        RelativeLayout viewGroup = (RelativeLayout) holder.getView(R.id.layout);

        ImageView articleStatusView = (ImageView) viewGroup.findViewById(R.id.download_status);
        HighLightTextView articleTitleView = (HighLightTextView) viewGroup.findViewById(R.id.articleTitle);
        HighLightTextView authorTextView = (HighLightTextView) viewGroup.findViewById(R.id.releaseTime);
        SimpleDraweeView coverView = (SimpleDraweeView) viewGroup.findViewById(R.id.msgImage);
        TextView moreOptions = (TextView) viewGroup.findViewById(R.id.more);
        TextView vedio_length = (TextView) viewGroup.findViewById(R.id.vedio_length);
        CheckBox play_select = (CheckBox) viewGroup.findViewById(R.id.play_select);

        if (article != null) {
            articleTitleView.setText(article.getTitle());
            articleTitleView.highlightText(keyword);
            // A finished download takes precedence over one in progress; with neither, the icon is
            // removed from the layout with GONE.
            if (ChapterFileStore.getInstance().isArticleDownloaded(article)) {
                articleStatusView.setBackgroundResource(R.drawable.article_download_done);
                articleStatusView.setVisibility(View.VISIBLE);
            } else if (ChapterFileStore.getInstance().isDownloading(article)) {
                articleStatusView.setBackgroundResource(R.drawable.article_download_doing);
                articleStatusView.setVisibility(View.VISIBLE);
            } else {
                articleStatusView.setVisibility(View.GONE);
            }
            authorTextView.setText(article.getAuthor());
            // An empty duration or the literal string "null" sets the label to empty text rather
            // than skipping it, so whatever the view held before is cleared.
            if (!TextUtils.isEmpty(article.getAudioDuration()) && !"null".equals(article.getAudioDuration())) {
                vedio_length.setText(article.getAudioDuration());
            } else {
                vedio_length.setText("");
            }
            // The cover image is only requested when the URL is non-empty.
            if (!TextUtils.isEmpty(article.absoluteCoverUrl())) {
                coverView.setImageURI(article.absoluteCoverUrl());
            }
            authorTextView.highlightText(keyword);
        }
        // Only the row equal to selectedPosition is checked and every other row is explicitly
        // unchecked, so with -1 no box is checked.
        if (selectedPosition == position) {
            play_select.setChecked(true);
        } else {
            play_select.setChecked(false);
        }

        // Listeners are created on each bind so that each one captures this row's article and
        // position.
        play_select.setOnClickListener(new ArticlePlayClickListener(this,article,position));
        viewGroup.setOnClickListener(new ArticleTitleClickListener(this,article));
        moreOptions.setOnClickListener(new MoreOptionsClickListener(this,article));
        authorTextView.setOnClickListener(new AuthorClickListener(this,article));
    }


    @Override
    public void notifyDataSetChanged() {
        // When a listener has just set selectedPosition, the flag is false: this refresh keeps the
        // manual choice and sets the flag back to true, so the next refresh recomputes the
        // selection from findPlayingPosition.
        if (autoUpdateSelection) {
            selectedPosition = findPlayingPosition(articles);
        } else {
            autoUpdateSelection = true;
        }
        super.notifyDataSetChanged();
    }
}
