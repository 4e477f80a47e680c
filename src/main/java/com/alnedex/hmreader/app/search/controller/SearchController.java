/*
 * A search screen activity. A keyword arrives from the intent, the search button or the keyboard's
 * search/enter key, and search sends it as two separate GET requests to the same URL: one reads
 * the "books" node, the other the "articles" node. Each answer fills its own ListView through an
 * adapter that receives the keyword. The two answers can arrive in either order, so the shared
 * empty-state text is decided by whichever comes last.
 */
package com.alnedex.hmreader.app.search.controller;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.bean.Article;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.search.adapter.ArticleAdapter;
import com.alnedex.hmreader.app.search.adapter.BookAdapter;
import com.alnedex.hmreader.common.base.BaseActivity;
import com.alnedex.hmreader.common.config.ApiUrls;
import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.net.Request;
import com.iflytek.lab.net.RequestManager;
import com.iflytek.lab.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The search screen opened from the shelf: a keyword goes to the server, and the matching books and
 * articles are listed with the keyword highlighted.
 */
public class SearchController extends BaseActivity implements View.OnClickListener, TextView.OnEditorActionListener {

    /**
     * Views bound in onCreate; they are null until then, so no method below may run earlier.
     */
    EditText keywordInput;
    ListView bookList;
    ListView articleList;
    TextView emptyText;

    public static void open(Context context) {
        Intent intent = new Intent(context, SearchController.class);
        // Starting an activity from a non-activity context, such as the application, requires
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        keywordInput = (EditText) findViewById(R.id.search_input);
        bookList = (ListView) findViewById(R.id.book_list);
        articleList = (ListView) findViewById(R.id.article_list);
        emptyText = (TextView) findViewById(R.id.search_empty);
        keywordInput.setOnEditorActionListener(this);
        findViewById(R.id.btn_search).setOnClickListener(this);
        findViewById(R.id.btn_back).setOnClickListener(this);
        // Opened with a keyword (SearchNavigator): it is searched right away.
        String keyword = getIntent().getStringExtra("keyword");
        // A blank or absent extra leaves the input empty, and nothing is searched until the user
        // acts.
        if (!StringUtils.isBlank(keyword)) {
            keywordInput.setText(keyword);
            search(keyword);
        }
    }

    @Override
    protected String getPageName() {
        return "PAGE_SEARCH";
    }

    @Override
    public void onClick(View v) {
        // Only two views use this listener, so any click other than back is the search button.
        if (v.getId() == R.id.btn_back) {
            finish();
        } else {
            search(keywordInput.getText().toString().trim());
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // && binds before ||, so this reads: IME search action, or a non-null key event whose code
        // is Enter. Returning true consumes the action.
        if (actionId == EditorInfo.IME_ACTION_SEARCH || event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            search(keywordInput.getText().toString().trim());
            return true;
        }
        return false;
    }

    /**
     * Asks for the books ("books") and the articles ("articles") that match the keyword.
     */
    void search(final String keyword) {
        // Blank input shows a hint and sends no request, so lists from a previous search stay on
        // screen.
        if (StringUtils.isBlank(keyword)) {
            showToast(R.string.search_keyword_empty);
            return;
        }
        // The empty text is hidden first and shown again only when the answers prove both lists
        // empty.
        emptyText.setVisibility(View.GONE);
        // Only this books request shows and hides the loading dialog; the articles request runs
        // with no progress UI.
        RequestManager.getInstance().enqueue(Request.newInstance().get().url(ApiUrls.getSearchUrl())
                .addParams("keyword", keyword).dataNode("books")
                .callback(new ActionCallback<List<Book>>() {
                    @Override
                    public void onStart() {
                        showLoadingDialog(true);
                    }

                    @Override
                    public void onResponse(List<Book> books) {
                        // A null body becomes an empty list, so showBooks can call isEmpty without
                        // a null check.
                        showBooks(books == null ? new ArrayList<Book>() : books, keyword);
                    }

                    @Override
                    public void onFailure(IflyException e) {
                        // On failure the book list keeps whatever it showed before; only a toast
                        // reports it.
                        showToast(e.getMessage());
                    }

                    @Override
                    public void onFinish() {
                        hideLoadingDialog();
                    }
                }));
        RequestManager.getInstance().enqueue(Request.newInstance().get().url(ApiUrls.getSearchUrl())
                .addParams("keyword", keyword).dataNode("articles")
                .callback(new ActionCallback<List<Article>>() {
                    @Override
                    public void onResponse(List<Article> articles) {
                        showArticles(articles == null ? new ArrayList<Article>() : articles, keyword);
                    }

                    @Override
                    public void onFailure(IflyException e) {
                        // A failed article search clears that list rather than leaving an earlier
                        // search's rows.
                        articleList.setAdapter(null);
                    }
                }));
    }

    void showBooks(List<Book> books, String keyword) {
        bookList.setAdapter(new BookAdapter(this, books, R.layout.item_search_book, keyword));
        // An empty result hides the list, so only the non-empty list takes space.
        bookList.setVisibility(books.isEmpty() ? View.GONE : View.VISIBLE);
        // The other list's count may still be from an earlier search until its own answer comes.
        // Example: books arrive empty while articles have no rows yet, so the text shows; articles
        // then arrive with 3 rows, and showArticles hides it again.
        emptyText.setVisibility(books.isEmpty() && articleList.getCount() == 0 ? View.VISIBLE : View.GONE);
    }

    void showArticles(List<Article> articles, String keyword) {
        articleList.setAdapter(new ArticleAdapter(this, articles, R.layout.item_search_article, keyword));
        articleList.setVisibility(articles.isEmpty() ? View.GONE : View.VISIBLE);
        // Mirrors showBooks, so the final state is the same whichever answer arrives second.
        emptyText.setVisibility(articles.isEmpty() && bookList.getCount() == 0 ? View.VISIBLE : View.GONE);
    }
}
