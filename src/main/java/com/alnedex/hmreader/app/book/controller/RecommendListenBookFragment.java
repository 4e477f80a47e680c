/*
 * When the view is created it asks BookRecommendLoader for recommendations keyed by the first
 * category of the current book in BookInfoStore. The result arrives through RecommendCallback.
 * Each non-null book with audio becomes an inflated row that carries the book's id in its view
 * tag, and a RecommendBookClickListener opens the detail page from that tag. The tip view shows
 * when no row was added or when loading failed.
 */
package com.alnedex.hmreader.app.book.controller;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.iflytek.lab.exception.IflyException;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.BookRecommend;
import com.alnedex.hmreader.app.bean.BookRecommendReturn;
import com.alnedex.hmreader.app.book.callback.RecommendCallback;
import com.alnedex.hmreader.app.book.chapter.BookRecommendLoader;
import com.alnedex.hmreader.common.config.BookInfoStore;

import java.util.List;

/**
 * 推荐听书：阅读器没有书时显示，列出有配音的推荐书籍（按最近听的书的分类），点击进入书籍详情。
 */
public class RecommendListenBookFragment extends Fragment implements RecommendCallback {

    private LinearLayout listView;

    private TextView tipView;

    public static RecommendListenBookFragment newInstance() {
        return new RecommendListenBookFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recommend_listen_book, container, false);
        listView = (LinearLayout) view.findViewById(R.id.recommend_list);
        tipView = (TextView) view.findViewById(R.id.recommend_tip);
        Book lastBook = BookInfoStore.getInstance().getCurrentBook();
        // With no current book the loader gets a null category.
        new BookRecommendLoader(this).loadRecommend(lastBook == null ? null : lastBook.getFirstCategoryId());
        return view;
    }

    @Override
    public void onRecommendLoaded(BookRecommendReturn bookRecommendReturn) {
        // A result that arrives after the view is gone or the fragment is detached is ignored.
        if (listView == null || getActivity() == null) {
            return;
        }
        // Clears the rows of an earlier result so a new result replaces them.
        listView.removeAllViews();
        List<BookRecommend> books = bookRecommendReturn == null ? null : bookRecommendReturn.getBooks();
        if (books != null) {
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            for (BookRecommend book : books) {
                // Null entries and books without audio are skipped; for example, 5 returned books
                // with 2 audio books give 2 rows.
                if (book == null || !book.isAudio()) {
                    continue;
                }
                // Inflated with the list as parent but not attached, so the row gets the list's
                // layout params; addView attaches it below.
                View item = inflater.inflate(R.layout.book_recommend, listView, false);
                ((TextView) item.findViewById(R.id.name)).setText(book.getName());
                ((SimpleDraweeView) item.findViewById(R.id.recommendImage)).setImageURI(book.absoluteCoverUrl());
                ((ImageView) item.findViewById(R.id.is_audio)).setVisibility(View.VISIBLE);
                // The listener reads this tag to find which book to open.
                item.setTag(book.getId());
                item.setOnClickListener(new RecommendBookClickListener());
                listView.addView(item);
            }
        }
        // Counts the rows actually added, so a result made only of non-audio books still shows the
        // tip.
        tipView.setVisibility(listView.getChildCount() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onError(IflyException exception) {
        // An error shows the tip but leaves any rows already in the list.
        if (tipView != null) {
            tipView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Opens the detail page of the book whose id is in the clicked view's tag.
     */
    static class RecommendBookClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The tag set in onRecommendLoaded holds the book id as a string.
            BookDetailPage.openBookDetail(v.getContext(), v.getTag().toString());
        }
    }
}
