/*
 * Binds search-result books to rows, filling in cover, name, description, author, anchor, serial
 * status and formatted word count. It highlights the keyword in the text fields and shows an audio
 * badge. A row may also carry an ad slot: when the search config's ifOpen equals 1, isAdPosition
 * uses its start and interval to pick the rows with an ad. A row whose slot holds no ad yet
 * requests one through AppContext.loadSearchAd. Row taps open the book's detail page through
 * BookClickListener.
 */
package com.alnedex.hmreader.app.search.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.iflytek.lab.util.IflyHelper;
import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.core.AppContext;
import com.alnedex.hmreader.common.adapter.BaseListAdapter;
import com.alnedex.hmreader.common.adapter.ViewHolder;
import com.alnedex.hmreader.common.widget.HighLightTextView;

import java.util.List;

public class BookAdapter extends BaseListAdapter<Book> {
    private String keyword = "";
    Context  context;

    public BookAdapter(Context context, List<Book> list, int itemId,String keyword) {
        super(context, list, itemId);
        this.context=context;
        this.keyword =keyword;
    }

    @Override
    public void convert(ViewHolder holder, Book book, final int pos) {
        RelativeLayout viewGroup = (RelativeLayout)holder.getView(R.id.layout);
        SimpleDraweeView coverImageView = (SimpleDraweeView)viewGroup.findViewById(R.id.msgImage);
        HighLightTextView bookNameView = (HighLightTextView)viewGroup.findViewById(R.id.bookName);
        HighLightTextView bookDescView = (HighLightTextView)viewGroup.findViewById(R.id.bookDescription);
        HighLightTextView bookAuthorView = (HighLightTextView)viewGroup.findViewById(R.id.bookAuthor);
        HighLightTextView bookAnchorView = (HighLightTextView)viewGroup.findViewById(R.id.bookAnchor);
        TextView bookTypeView = (TextView)viewGroup.findViewById(R.id.book_type);
        TextView bookWordView = (TextView)viewGroup.findViewById(R.id.book_words);
        LinearLayout adViewLayout= (LinearLayout) viewGroup.findViewById(R.id.adViewLayout);


        View isAudio = holder.getView(R.id.isAudio);
        // The audio badge is removed from the layout with GONE when the book has no audio.
        isAudio.setVisibility(book.hasAudio() ? View.VISIBLE : View.GONE);

        if (book != null) {
            // The cover is skipped only for an exactly empty URL, while name, description and
            // serial status are skipped when the value is the literal string "null".
            if(!"".equals(book.getCoverUrl())){
                coverImageView.setImageURI(book.absoluteCoverUrl());
            }
            if(!"null".equals(book.getName())){
                bookNameView.setText(book.getName());
            }
            if(!"null".equals(book.getDescription())){
                bookDescView.setText(book.getDescription());
            }
            // A missing author uses INVISIBLE rather than GONE, so the view keeps its space in the
            // row.
            if(!"null".equals(book.getAuthor())
                    &&!TextUtils.isEmpty(book.getAuthor()) ){
                bookAuthorView.setText(book.getAuthor());
                bookAuthorView.setVisibility(View.VISIBLE);
            }else{
                bookAuthorView.setVisibility(View.INVISIBLE);
            }
            if(!"null".equals(book.getSerialStatus())){
                bookTypeView.setText(book.getSerialStatus());
            }

            // The anchor is shown only for a book whose hasAudio field is true and whose anchor
            // name is not blank.
            if (StringUtils.isBlank(book.getAnchor())||!book.hasAudio) {
                bookAnchorView.setVisibility(View.INVISIBLE);
            }else{
                bookAnchorView.setText(book.getAnchor());
                bookAnchorView.setVisibility(View.VISIBLE);
            }

            // Highlighting runs on all four text views, including any just hidden.
            bookAnchorView.highlightText(keyword);
            bookNameView.highlightText(keyword);
            bookDescView.highlightText(keyword);
            bookAuthorView.highlightText(keyword);

            // A failure while formatting the word count is printed and ignored, so the rest of the
            // row still binds.
            try {
                bookWordView.setText(IflyHelper.wordsToWanUnit(book.getWords()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        viewGroup.setOnClickListener(new BookClickListener(this,book));
        // With no AppContext instance, no search config, or ifOpen other than 1, the ad slot's
        // visibility is left as it was.
        if (AppContext.instance != null && AppContext.instance.getSearchConfig() != null && AppContext.instance.getSearchConfig().getIfOpen() == 1) {
            if (isAdPosition(pos)) {//插广告
                // Exactly one child means the slot already holds an ad view, so it is simply
                // shown. Otherwise the slot stays hidden, and a new ad load gets the slot through
                // SearchAdCallback.
                if (adViewLayout.getChildCount() == 1) {
                    adViewLayout.setVisibility(View.VISIBLE);
                } else {
                    adViewLayout.setVisibility(View.GONE);
                    AppContext.loadSearchAd(context, new SearchAdCallback(this, adViewLayout));
                }
            } else {
                adViewLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 根据搜索配置的起始位置和间隔判断该位置是否插入广告
     */
    public boolean isAdPosition(int pos) {
        // Example: start 2 and interval 5 give ad positions 2, 7, 12 and so on; a start equal to
        // or above the interval never matches. Any exception, such as a missing config or an
        // interval of 0 dividing by zero, is printed and counts as not an ad position.
        try {
            int adPosition = AppContext.instance.getSearchConfig().getStart();
            if (pos % AppContext.instance.getSearchConfig().getInterval() == adPosition) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
