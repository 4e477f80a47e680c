/*
 * Shows a browse history list that mixes article entries (type "2") with book entries, each drawn
 * with its own layout. Article rows show a download badge and a play checkbox, which
 * BrowseItemClickListener drives by changing selectedPosition. Book rows open their detail page
 * when tapped. toArticle turns an entry into a new Article for playback, download checks and
 * queues, and toArticles collects these for article entries only, so article indices differ from
 * list positions. The constructor maps between the two to find the playing row.
 */
package com.alnedex.hmreader.app.mine.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.iflytek.lab.util.IflyHelper;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.bean.Article;
import com.alnedex.hmreader.app.bean.BrowseInfo;
import com.alnedex.hmreader.common.adapter.BaseListAdapter;
import com.alnedex.hmreader.common.adapter.ViewHolder;
import com.alnedex.hmreader.common.base.HMApp;
import com.alnedex.hmreader.common.storage.ChapterFileStore;

import java.util.ArrayList;
import java.util.List;

public class BrowseListAdapter extends BaseListAdapter<BrowseInfo> {

    /**
     * A position in the full mixed list, not among articles only; -1 means no row is checked.
     */
    int selectedPosition = -1;
    Context context;
    List<BrowseInfo> browseInfos;

    public BrowseListAdapter(Context context, List<BrowseInfo> list, int resId) {
        super(context, list, resId);
        browseInfos = list;
        this.context = context;
        // The playing position is searched among articles only, then mapped to its position in
        // the full list, which the rows compare with.
        int playing = findPlayingPosition(toArticles(browseInfos));
        // With types [1, 2, 1, 2] and playing 1, the article counter reaches 0 at i = 1 and 1 at i
        // = 3, so selectedPosition becomes 3 and the loop stops. If playing is -1, the counter
        // starts at 0 and never matches, so nothing is selected.
        for (int i = 0, article = -1; i < browseInfos.size() && selectedPosition < 0; i++) {
            if ("2".equals(browseInfos.get(i).getType()) && ++article == playing) {
                selectedPosition = i;
            }
        }
    }

    /**
     * A fresh holder is inflated for every call because null is passed instead of convertView, so
     * rows are never reused and each one starts from its layout's defaults.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (browseInfos.get(position) != null && "2".equals(browseInfos.get(position).getType())) {
            holder = ViewHolder.get(HMApp.getApp(), null, parent, R.layout.activity_collect_list_item);
        } else {
            holder = ViewHolder.get(HMApp.getApp(), null, parent, R.layout.activity_browse_list_book_item);
        }
        convert(holder, items.get(position), position);
        return holder.getConvertView();
    }

    /**
     * Builds a new Article on each call. The browse id becomes the article id, the browse HTML the
     * HTML URL, the TTS HTML the content URL and the audio HTML the audio URL.
     */
    Article toArticle(BrowseInfo browseInfo) {
        Article article = new Article();
        article.setAuthor(browseInfo.getAuthor());
        article.setCoverUrl(browseInfo.getCover());
        article.setArticleId(browseInfo.getBrowseId());
        article.setHtmlUrl(browseInfo.getBrowseHtml());
        article.setContentUrl(browseInfo.getTtsHtml());
        article.setTitle(browseInfo.getTitle());
        article.setAuthorId(browseInfo.getAuthorId());
        article.setAudioUrl(browseInfo.getAudioHtml());
        article.setAudioDuration(browseInfo.getAudioDuration());
        article.setAudioSize(browseInfo.getAudioSize());
        article.setAnchor(browseInfo.getAnchor());
        return article;
    }

    /**
     * Keeps only type "2" entries, in list order; the index of an entry here is its rank among
     * articles, not its list position.
     */
    ArrayList<Article> toArticles(List<BrowseInfo> list) {
        ArrayList<Article> articles = new ArrayList<Article>();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getType().equals("2")) {
                articles.add(toArticle(list.get(i)));
            }
        }
        return articles;

    }

    @Override
    public void convert(ViewHolder holder, BrowseInfo browseInfo, final int position) {
        // Type "2" rows use the article layout chosen in getView; any other type uses the book
        // layout.
        if ("2".equals(browseInfo.getType())) {
            RelativeLayout collectBook = (RelativeLayout) holder.getView(R.id.collect_layout);
            TextView articleTitle = (TextView) collectBook.findViewById(R.id.articleTitle);
            TextView articleName = (TextView) collectBook.findViewById(R.id.articleName);
            ImageView articleDownloadStatus = (ImageView) collectBook.findViewById(R.id.download_status);
            TextView releaseTime = (TextView) collectBook.findViewById(R.id.releaseTime);
            SimpleDraweeView msgImage = (SimpleDraweeView) collectBook.findViewById(R.id.msgImage);
            TextView articlePopupImage = (TextView) collectBook.findViewById(R.id.more);
            CheckBox check = (CheckBox) collectBook.findViewById(R.id.play_select);

            articleTitle.setText(browseInfo.getTitle());
            releaseTime.setText(IflyHelper.updateTimeMsg(browseInfo.getTime()));
            articleName.setText(browseInfo.getAuthor());

            // The raw cover decides whether to load, but the image comes from the absolute cover
            // URL.
            if (!TextUtils.isEmpty(browseInfo.getCover())) {
                msgImage.setImageURI(browseInfo.absoluteBrowseCover());
            }

            // Download state is judged on a converted Article; being downloaded takes precedence
            // over an active download.
            if (ChapterFileStore.getInstance().isArticleDownloaded(toArticle(browseInfo))) {
                articleDownloadStatus.setBackgroundResource(R.drawable.article_download_done);
                articleDownloadStatus.setVisibility(View.VISIBLE);
            } else if (ChapterFileStore.getInstance().isDownloading(toArticle(browseInfo))) {
                articleDownloadStatus.setBackgroundResource(R.drawable.article_download_doing);
                articleDownloadStatus.setVisibility(View.VISIBLE);
            } else {
                articleDownloadStatus.setVisibility(View.GONE);
            }

            if (selectedPosition == position) {
                check.setChecked(true);
            } else {
                check.setChecked(false);
            }

            // The play checkbox needs the position so its listener can compare it with
            // selectedPosition and toggle it.
            check.setOnClickListener(new BrowseItemClickListener(this,browseInfo, position));

            collectBook.setOnClickListener(new BrowseArticleClickListener(this,browseInfo));

            articlePopupImage.setOnClickListener(new BrowseArticleMoreClickListener(this,browseInfo));

        } else {
            // Book rows have no checkbox and no download badge; the whole row opens the book
            // detail page.
            RelativeLayout collectBook = (RelativeLayout) holder.getView(R.id.book_layout);
            SimpleDraweeView bookIcon = (SimpleDraweeView) collectBook.findViewById(R.id.msgImage);
            TextView bookName = (TextView) collectBook.findViewById(R.id.bookName);
            TextView bookDescription = (TextView) collectBook.findViewById(R.id.bookDescription);
            TextView bookAuthor = (TextView) collectBook.findViewById(R.id.bookAuthor);
            TextView bookAnchor = (TextView) collectBook.findViewById(R.id.bookAnchor);
            TextView bookReadTime = (TextView) collectBook.findViewById(R.id.readTime);

            if (!TextUtils.isEmpty(browseInfo.getCover())) {
                bookIcon.setImageURI(browseInfo.absoluteBrowseCover());
            }

            // The anchor is hidden when empty or the literal text "null". Because each row is
            // freshly inflated, hiding it cannot carry over to other rows.
            if ("null".equals(browseInfo.getAnchor()) || TextUtils.isEmpty(browseInfo.getAnchor())) {
                bookAnchor.setVisibility(View.GONE);
            } else {
                bookAnchor.setText(browseInfo.getAnchor());
            }

            if ("null".equals(browseInfo.getAuthor()) || TextUtils.isEmpty(browseInfo.getAuthor())) {
                bookAuthor.setVisibility(View.GONE);
            } else {
                bookAuthor.setText(browseInfo.getAuthor());
            }

            bookName.setText(browseInfo.getTitle());

            bookDescription.setText(browseInfo.getDescription());

            bookReadTime.setText(IflyHelper.updateTimeMsg(browseInfo.getTime()));

            collectBook.setOnClickListener(new BrowseItemOpenListener(this,browseInfo));
        }
    }
}
