package com.alnedex.hmreader.app.article.presenter;

import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.handler.Dispatch;
import com.iflytek.lab.net.RequestManager;
import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.app.article.view.ArticleCallback;
import com.alnedex.hmreader.app.bean.Article;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Fetches the plain text of an article (its content url) for reading aloud. A new load cancels the
 * one still running; results reach the callback on the main thread.
 */
public class ArticleLoader implements Callback {

    private final ArticleCallback callback;

    private Call call;

    public ArticleLoader(ArticleCallback callback) {
        this.callback = callback;
    }

    public void load(Article article) {
        if (call != null) {
            // The old call is cancelled, and deliver also drops any result whose call is no longer
            // the current one.
            call.cancel();
        }
        callback.onArticleLoading();
        // A null article or a blank content URL fails at once, without a request.
        String url = article == null ? null : article.absoluteContentUrl();
        if (StringUtils.isBlank(url)) {
            // call still holds the previous call or null here, so this failure matches the current
            // call and is delivered.
            deliver(call, null, new IflyException("-3000", "文章内容为空"));
            return;
        }
        call = RequestManager.getInstance().getOkHttpClient().newCall(new Request.Builder().url(url).build());
        call.enqueue(this);
    }

    @Override
    public void onFailure(Call c, IOException e) {
        deliver(c, null, IflyException.getException(e));
    }

    @Override
    public void onResponse(Call c, Response response) throws IOException {
        String text;
        try {
            // A non-2xx status or a missing body gives null text, reported as a failure with the
            // HTTP code.
            text = response.isSuccessful() && response.body() != null ? response.body().string() : null;
        } catch (IOException e) {
            // Reading the body can fail partway; that is reported like a network failure.
            onFailure(c, e);
            return;
        }
        if (StringUtils.isBlank(text)) {
            deliver(c, null, new IflyException(String.valueOf(response.code()), "文章内容加载失败"));
        } else {
            deliver(c, text, null);
        }
    }

    /** Hands the result of call c to the callback on the main thread, unless a newer load replaced it. */
    private void deliver(final Call c, final String text, final IflyException e) {
        Dispatch.getInstance().postByUIThread(() -> {
            // call is compared on the main thread; a result from a replaced call is dropped.
            if (c != call) {
                return;
            }
            if (text != null) {
                callback.onArticleLoaded(text);
            } else {
                callback.onArticleLoadFailed(e);
            }
            // Always follows exactly one of loaded or failed.
            callback.onArticleLoadFinished();
        });
    }
}
