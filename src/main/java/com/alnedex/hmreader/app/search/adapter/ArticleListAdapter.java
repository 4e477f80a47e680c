/*
 * Compact article row binder that shows a cover, a keyword-highlighted title and a play checkbox
 * checked only at selectedPosition. Play taps go to ArticleListPlayListener, which sets
 * selectedPosition and suppresses one recomputation. Row taps open the article through
 * ArticleListClickListener together with the adapter's copied list.
 */
package com.alnedex.hmreader.app.search.adapter;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.bean.Article;
import com.alnedex.hmreader.common.adapter.BaseListAdapter;
import com.alnedex.hmreader.common.adapter.ViewHolder;
import com.alnedex.hmreader.common.widget.HighLightTextView;

import java.util.ArrayList;
import java.util.List;

public class ArticleListAdapter extends BaseListAdapter<Article> {
    private String keyword = "";
    int selectedPosition = -1;
    ArrayList<Article> articles;
    Context context;

    public ArticleListAdapter(Context context, List<Article> list, int itemId, String keyword) {
        super(context, list, itemId);
        this.articles = new ArrayList<>(list);
        this.context = context;
        this.keyword = keyword;
        // The initial selection comes from findPlayingPosition over the copied list.
        selectedPosition = findPlayingPosition(articles);
    }


    /**
     * Both position accessors delegate unchanged to BaseListAdapter.
     */
    @Override
    public void setCurrentPosition(int position) {
        super.setCurrentPosition(position);
    }

    @Override
    public int getCurrentPosition() {
        return super.getCurrentPosition();
    }


    @Override
    public void convert(ViewHolder holder, Article article, int position) {
        RelativeLayout viewGroup = (RelativeLayout) holder.getView(R.id.layout);
        HighLightTextView articleTitleView = (HighLightTextView) viewGroup.findViewById(R.id.articleTitle);
        SimpleDraweeView coverImageView = (SimpleDraweeView) viewGroup.findViewById(R.id.msgImage);
        CheckBox play_select = (CheckBox) viewGroup.findViewById(R.id.play_select);

        coverImageView.setImageURI(article.absoluteCoverUrl());
        articleTitleView.setText(article.getTitle());
        articleTitleView.highlightText(keyword);
        // With selectedPosition at -1, every row is unchecked.
        if (selectedPosition == position) {
            play_select.setChecked(true);
        } else {
            play_select.setChecked(false);
        }

        // A new listener pair is created per bind, capturing this row's article and position.
        play_select.setOnClickListener(new ArticleListPlayListener(this,article,position));
        viewGroup.setOnClickListener(new ArticleListClickListener(this,article));
    }


    @Override
    public void notifyDataSetChanged() {
        // Same one-shot rule as ArticleAdapter: a selection set by a listener survives this
        // refresh, the flag is reset, and the next refresh looks up the playing position again.
        if (autoUpdateSelection) {
            selectedPosition = findPlayingPosition(articles);
        } else {
            autoUpdateSelection = true;
        }
        super.notifyDataSetChanged();
    }

}
