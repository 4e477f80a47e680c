/*
 * Builds server page URLs from an id, made absolute by ApiUrls, and opens them in
 * CommonNavigator's web page screen; a blank id or a null article opens nothing.
 */
package com.alnedex.hmreader.app.article.controller;

import android.content.Context;

import com.alnedex.hmreader.app.bean.Article;
import com.alnedex.hmreader.app.common.controller.CommonNavigator;
import com.alnedex.hmreader.common.config.ApiUrls;
import com.iflytek.lab.util.StringUtils;

import java.util.ArrayList;

/**
 * Opens an article's page or an author's page, both web pages of the server.
 */
public class ArticleNavigator {

    public static void openArticle(Context context, String articleId) {
        if (!StringUtils.isBlank(articleId)) {
            CommonNavigator.openWebPage(context, ApiUrls.toAbsoluteUrl("pages/article.html?articleId=" + articleId));
        }
    }

    /**
     * @param articles the list the article was chosen from
     */
    public static void openArticle(Context context, Article article, ArrayList<Article> articles) {
        // Unlike the id overload, this one also hands the article's title to the web page screen.
        if (article != null) {
            CommonNavigator.openWebPage(context, ApiUrls.toAbsoluteUrl("pages/article.html?articleId=" + article.getArticleId()), article.getTitle());
        }
    }

    public static void openAuthor(Context context, String authorId) {
        // Uses the same query-string pattern as the article page, keyed by authorId.
        if (!StringUtils.isBlank(authorId)) {
            CommonNavigator.openWebPage(context, ApiUrls.toAbsoluteUrl("pages/author.html?authorId=" + authorId));
        }
    }
}
