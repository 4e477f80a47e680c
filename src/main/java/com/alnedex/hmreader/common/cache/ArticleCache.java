package com.alnedex.hmreader.common.cache;

import com.google.gson.Gson;
import com.iflytek.lab.util.PreferenceUtils;
import com.alnedex.hmreader.app.bean.Article;

import java.util.ArrayList;

/**
 * The list of articles being played, kept in the preferences so it outlives the service.
 */
public class ArticleCache {

    static final String KEY_PLAYLIST = "article.playlist";
    private static ArticleCache instance;

    public static synchronized ArticleCache getInstance() {
        if (instance == null) {
            instance = new ArticleCache();
        }
        return instance;
    }

    public void saveArticles(ArrayList<Article> articles) {
        // A null list is saved as an empty string rather than as JSON, so readers must treat that
        // value as no playlist.
        PreferenceUtils.getInstance().putString(KEY_PLAYLIST, articles == null ? "" : new Gson().toJson(articles));
    }
}
