package com.alnedex.hmreader.app.mine.history;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.iflytek.lab.util.PreferenceUtils;
import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.app.bean.Article;

import java.util.ArrayList;
import java.util.List;

/**
 * The listening history of articles: each article played is put first in a list kept in the
 * preferences (at most MAX_SIZE, newest first, no article twice).
 */
public class ListenHistoryPresenter {

    private static final String KEY = "listen_history_articles";
    private static final int MAX_SIZE = 100;

    public void recordArticle(Article article) {
        if (article == null) {
            return;
        }
        Gson gson = new Gson();
        List<Article> articles = null;
        String json = PreferenceUtils.getInstance().getString(KEY);
        // Nothing saved yet starts an empty list. Malformed saved JSON makes Gson throw.
        if (!StringUtils.isBlank(json)) {
            articles = gson.fromJson(json, new TypeToken<List<Article>>() {
            }.getType());
        }
        if (articles == null) {
            articles = new ArrayList<>();
        }
        // Relies on Article.equals to find the earlier entry, so the article moves to the front
        // instead of appearing twice.
        articles.remove(article);
        articles.add(0, article);
        // Drops the oldest from the tail. A full list of 100 plus the new article gives 101, and
        // the last one goes.
        while (articles.size() > MAX_SIZE) {
            articles.remove(articles.size() - 1);
        }
        // Written without waiting for the store to finish.
        PreferenceUtils.getInstance().putStringAsync(KEY, gson.toJson(articles));
    }
}
