package com.alnedex.hmreader.app.common;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.iflytek.lab.download2.DownloadTask;
import com.iflytek.lab.download2.DownloadTaskManager;
import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.app.bean.DownloadApkAd;
import com.alnedex.hmreader.app.bean.TextBooksRecommendedInfo;
import com.alnedex.hmreader.app.bean.User;
import com.alnedex.hmreader.app.book.controller.BookDetailPage;
import com.alnedex.hmreader.app.common.controller.CommonNavigator;
import com.alnedex.hmreader.common.cache.DownloadAdManager;
import com.alnedex.hmreader.common.storage.ChapterFileStore;
import com.alnedex.hmreader.common.util.UserSession;

/**
 * The "Client" object of the app's web pages: the session, opening books and pages, the page's
 * horizontally scrolling areas and app-ad downloads. Pages call it off the main thread; whatever
 * touches the screen is posted to it.
 */
public class JSInterface {

    /**
     * Told of each area of the page that scrolls sideways, in screen pixels of the web view.
     */
    public interface HorizontalScrollListener {
        void appendHorizontalScrollRect(Rect rect);
    }

    private final Activity activity;
    private final WebView webView;
    private final TextBooksRecommendedInfo recommendedInfo;
    /**
     * Not final and may be set later; appendHorizontalScrollRect reads it once into a local.
     */
    private HorizontalScrollListener scrollListener;

    public JSInterface(Activity activity, WebView webView) {
        this(activity, webView, null);
    }

    public JSInterface(Activity activity, WebView webView, TextBooksRecommendedInfo recommendedInfo) {
        this.activity = activity;
        this.webView = webView;
        this.recommendedInfo = recommendedInfo;
    }

    public void setAppendHorizontalScrollListener(HorizontalScrollListener listener) {
        this.scrollListener = listener;
    }

    @JavascriptInterface
    public String getLoginInfo() {
        return UserSession.getLoginInfo();
    }

    /**
     * The page has logged the user in (the user as JSON, with "userId"): the session keeps the
     * user, the app hears LOGIN_SUCCESS, and a page opened for a result ends with RESULT_OK.
     */
    @JavascriptInterface
    public void loginSuccess(String userJson) {
        // Gson gives null for an empty or null text and throws on malformed JSON.
        User user = new Gson().fromJson(userJson, User.class);
        // A user without userId is ignored: no login, no broadcast, and the page stays open.
        if (user == null || StringUtils.isBlank(user.userId)) {
            return;
        }
        UserSession.login(user);
        // Sent from the bridge thread. LocalBroadcastManager delivers to receivers on the main
        // thread.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("com.iflytek.ggread.action.LOGIN_SUCCESS"));
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only a page started for a result closes; a page opened plainly stays after
                // login.
                if (activity.getCallingActivity() != null) {
                    activity.setResult(Activity.RESULT_OK);
                    activity.finish();
                }
            }
        });
    }

    /**
     * The book whose recommendations the page shows; empty on other pages.
     */
    @JavascriptInterface
    public String getBookId() {
        // Never null, so the page always gets a string.
        return recommendedInfo == null || recommendedInfo.getBookId() == null ? "" : recommendedInfo.getBookId();
    }

    @JavascriptInterface
    public void openBook(String bookId) {
        // A blank id opens nothing.
        if (!StringUtils.isBlank(bookId)) {
            BookDetailPage.openBookDetail(activity, bookId);
        }
    }

    @JavascriptInterface
    public void openPage(String url, String title) {
        // CommonNavigator opens nothing for a blank url.
        CommonNavigator.openWebPage(activity, url, title);
    }

    @JavascriptInterface
    public void showToast(final String message) {
        // Toasts must be shown from the UI thread, and bridge calls arrive off it.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The page gives the area in CSS pixels; it is scaled to the web view's pixels.
     */
    @JavascriptInterface
    public void appendHorizontalScrollRect(int left, int top, int right, int bottom) {
        // Read once, so a listener replaced between the check and the posted run still gets this
        // rect.
        final HorizontalScrollListener listener = scrollListener;
        if (listener == null) {
            return;
        }
        // Each edge is multiplied and truncated. With density 2.75, left 15 gives 41 (41.25 cut).
        float density = webView.getResources().getDisplayMetrics().density;
        final Rect rect = new Rect((int) (left * density), (int) (top * density), (int) (right * density), (int) (bottom * density));
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listener.appendHorizontalScrollRect(rect);
            }
        });
    }

    /**
     * Downloads an advertised app (the ad as JSON) and keeps the ad for its download and install
     * reports.
     */
    @JavascriptInterface
    public void downloadApp(String adJson) {
        DownloadApkAd ad = new Gson().fromJson(adJson, DownloadApkAd.class);
        // An ad without a url is neither saved nor downloaded.
        if (ad == null || StringUtils.isBlank(ad.getUrl())) {
            return;
        }
        // Saved before the download starts, so the ad is there for the download's reports.
        DownloadAdManager.getInstance().save(ad);
        // The apk goes under the chapter store's root directory.
        String dir = ChapterFileStore.getInstance().getRootDir() + "/readApp/download/apk";
        String fileName = ChapterFileStore.getInstance().getFileName(ad.getUrl());
        DownloadTaskManager.getInstance(activity).startDownload(new DownloadTask(ad.getUrl(), dir, fileName, fileName, null));
    }
}
