/*
 * Drives the home's web channel tabs and the app's other web-backed pages against the in-process
 * content server that TestHMApp starts. chooseTab clicks a home tab by its title and returns the
 * BrowserFragment left visible. webView takes that page's WebView, and its Robolectric shadow
 * exposes the last loaded URL, the registered JavaScript interfaces and the WebViewClient. The
 * tests call those callbacks and the "Client" JSInterface directly, the way page loading and page
 * script would. logOut runs after each test because UserSession is static and would otherwise
 * carry a login into the next test.
 */
package com.alnedex.hmreader;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnedex.hmreader.app.book.controller.BookDetailActivity_;
import com.alnedex.hmreader.app.book.controller.RecommendListenBookActivity_;
import com.alnedex.hmreader.app.book.controller.TextBooksRecommendedWebViewActivity_;
import com.alnedex.hmreader.app.common.JSInterface;
import com.alnedex.hmreader.common.base.BrowserFragment;
import com.alnedex.hmreader.common.util.UserSession;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The web pages (a channel tab of the home, the author's and the end-of-book recommended page, the JS bridge) and
 * the recommend-listen page.
 */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

    /** Chooses the home's tab with this title; its page is the browser shown. */
    private static BrowserFragment chooseTab(FragmentActivity main, String title) {
        ViewGroup tabs = main.findViewById(R.id.tabLayout);
        // Tabs are matched by their TextView text. Settling after the click lets the fragment
        // switch commit. Then the first BrowserFragment that is not hidden is taken as the page
        // shown. A missing tab, or no visible page, fails the test.
        for (int i = 0; i < tabs.getChildCount(); i++) {
            if (title.equals(((TextView) tabs.getChildAt(i)).getText().toString())) {
                tabs.getChildAt(i).performClick();
                AppLauncher.settle();
                for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
                    if (fragment instanceof BrowserFragment && !fragment.isHidden()) {
                        return (BrowserFragment) fragment;
                    }
                }
                throw new AssertionError("no page shown for " + title);
            }
        }
        throw new AssertionError("no tab " + title);
    }

    private static WebView webView(Fragment page) {
        // The lookup is made within the fragment's own view, so a WebView elsewhere in the
        // activity is never picked up.
        return page.getView().findViewById(R.id.webview);
    }

    @After
    public void logOut() {
        // The session is static: the next test starts without this one's login.
        UserSession.user = null;
        UserSession.loggedIn = false;
    }

    @Test
    public void channelTabLoadsItsPageWithTheBridge() {
        FragmentActivity main = (FragmentActivity) AppLauncher.start();
        BrowserFragment page = chooseTab(main, "男生");

        ShadowWebView web = shadowOf(webView(page));
        // The 男生 tab's page is the server's channel page with c=male.
        assertEquals(TestHMApp.server.getBaseUrl() + "/pages/channel.html?c=male", web.getLastLoadedUrl());
        assertTrue(web.getJavascriptInterface("Client") instanceof JSInterface);
        // Two bridges are registered: "Client" is a JSInterface, and "WebView" is the fragment
        // itself.
        assertEquals(page, web.getJavascriptInterface("WebView"));
        assertEquals("男生", ((AppCompatActivity) main).getSupportActionBar().getTitle().toString());
        assertEquals(View.VISIBLE, page.getView().getVisibility());
        assertNotNull("the player button shows", ((ImageView) page.getView().findViewById(R.id.fragment_player_anim_view)).getDrawable());
    }

    @Test
    public void failedPageShowsErrorViewAndItsClickReloads() {
        FragmentActivity main = (FragmentActivity) AppLauncher.start();
        BrowserFragment page = chooseTab(main, "精选");
        WebView webView = webView(page);
        String url = shadowOf(webView).getLastLoadedUrl();

        // This fakes a failed load by calling the client's callbacks in a WebView's order:
        // started, error code -2, finished. The error view is checked only after onPageFinished.
        shadowOf(webView).getWebViewClient().onPageStarted(webView, url, null);
        shadowOf(webView).getWebViewClient().onReceivedError(webView, -2, "net::ERR_CONNECTION_REFUSED", url);
        shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
        View error = page.getView().findViewById(R.id.error);
        assertEquals(View.VISIBLE, error.getVisibility());

        error.performClick();
        // A click on the error view reloads the page exactly once. A clean start and finish with
        // no error then hides the view again.
        assertEquals(1, shadowOf(webView).getReloadInvocations());
        shadowOf(webView).getWebViewClient().onPageStarted(webView, url, null);
        shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
        assertEquals(View.GONE, error.getVisibility());
    }

    @Test
    public void pageOpensBookAndLogsInThroughTheBridge() {
        FragmentActivity main = (FragmentActivity) AppLauncher.start();
        BrowserFragment page = chooseTab(main, "女生");
        WebView webView = webView(page);
        JSInterface client = (JSInterface) shadowOf(webView).getJavascriptInterface("Client");

        client.openBook("b1003");
        // openBook starts BookDetailActivity_ with the id as the "bookId" extra. It is checked
        // through the next started intent, without launching the activity.
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(BookDetailActivity_.class.getName(), detail.getComponent().getClassName());
        assertEquals("b1003", detail.getStringExtra("bookId"));

        client.loginSuccess("{\"userId\":\"u42\"}");
        AppLauncher.settle();
        assertTrue(UserSession.loggedIn);
        // The app answers the page by loading a javascript: URL that calls loginSuccessCallback
        // with the user data, so the last loaded URL carries u42.
        String js = shadowOf(webView).getLastLoadedUrl();
        assertTrue(js, js.startsWith("javascript:loginSuccessCallback('") && js.contains("u42"));
        assertTrue(client.getLoginInfo(), client.getLoginInfo().contains("u42"));
    }

    @Test
    public void recommendListenListsAudioBooksAndOpensOne() {
        Activity main = AppLauncher.start();
        Activity page = AppLauncher.open(new Intent(main, RecommendListenBookActivity_.class));

        ViewGroup list = page.findViewById(R.id.recommend_list);
        // The server's data gives exactly one audiobook. If the count differs, the failure message
        // dumps the page's view tree.
        assertEquals(AppLauncher.describe(page.getWindow().getDecorView(), ""), 1, list.getChildCount());
        View item = list.getChildAt(0);
        assertEquals("山间来信", ((TextView) item.findViewById(R.id.name)).getText().toString());
        assertEquals(View.GONE, page.findViewById(R.id.recommend_tip).getVisibility());

        item.performClick();
        // Clicking the listed book, 山间来信, opens its detail page with bookId b1001.
        Intent detail = shadowOf(page).getNextStartedActivity();
        assertEquals(BookDetailActivity_.class.getName(), detail.getComponent().getClassName());
        assertEquals("b1001", detail.getStringExtra("bookId"));

        page.findViewById(R.id.btn_back).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void touchInPagesSideScrollingAreaHoldsPullToRefresh() {
        FragmentActivity main = (FragmentActivity) AppLauncher.start();
        BrowserFragment page = chooseTab(main, "精选");
        WebView webView = webView(page);
        JSInterface client = (JSInterface) shadowOf(webView).getJavascriptInterface("Client");
        // The test treats this rectangle as spanning x 0 to 360 and y 100 to 200 in dp. That is
        // why touches are scaled by density: a down at (50, 150) falls inside it and one at (50,
        // 250) outside.
        client.appendHorizontalScrollRect(0, 100, 360, 200);
        AppLauncher.settle();
        float density = webView.getResources().getDisplayMetrics().density;
        View refresh = page.getView().findViewById(R.id.swipe_refresh);

        long t = SystemClock.uptimeMillis();
        webView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50 * density, 150 * density, 0));
        // A down inside the rectangle turns off pull-to-refresh and marks the event as held for
        // the view pager. The matching up turns refresh back on.
        assertFalse(refresh.isEnabled());
        assertTrue(page.isEventInterceptByViewPager());
        webView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 50 * density, 150 * density, 0));
        assertTrue(refresh.isEnabled());

        webView.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_DOWN, 50 * density, 250 * density, 0));
        // A down outside the rectangle leaves refresh on and clears the view-pager flag.
        assertTrue(refresh.isEnabled());
        assertFalse(page.isEventInterceptByViewPager());
    }

    @Test
    public void shareSheetsAuthorButtonOpensTheAuthorsPage() {
        Activity main = AppLauncher.start();
        FragmentActivity detail = (FragmentActivity) AppLauncher.open(
                new Intent(main, BookDetailActivity_.class).putExtra("bookId", "b1001"));
        detail.findViewById(R.id.btn_more).performClick();
        AppLauncher.settle();
        // The share option in the "more" dialog opens a DialogFragment tagged "", whose author
        // button starts the author's web page.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.option_share).performClick();
        AppLauncher.settle();
        ((android.support.v4.app.DialogFragment) detail.getSupportFragmentManager().findFragmentByTag("")).getView()
                .findViewById(R.id.btn_author).performClick();
        Intent intent = shadowOf(detail).getNextStartedActivity();
        assertEquals(TextBooksRecommendedWebViewActivity_.class.getName(), intent.getComponent().getClassName());

        FragmentActivity web = (FragmentActivity) AppLauncher.open(intent);
        Fragment page = web.getSupportFragmentManager().findFragmentById(R.id.fragment);
        assertTrue(String.valueOf(page), page instanceof BrowserFragment);
        // The author's page loads author.html for author a01. Its bridge reports an empty book id,
        // because the intent came from the share sheet and not from a book's end.
        assertEquals(TestHMApp.server.getBaseUrl() + "/pages/author.html?authorId=a01",
                shadowOf(webView(page)).getLastLoadedUrl());
        assertEquals("", ((JSInterface) shadowOf(webView(page)).getJavascriptInterface("Client")).getBookId());
    }

    @Test
    public void recommendListenWithServerUnreachableShowsTheEmptyTip() {
        Activity main = AppLauncher.start();
        // The server is stopped only after the home has started, so only the recommend list's
        // request fails. The list stays empty and the tip shows.
        TestHMApp.server.stop();
        Activity page = AppLauncher.open(new Intent(main, RecommendListenBookActivity_.class));

        assertEquals(0, ((ViewGroup) page.findViewById(R.id.recommend_list)).getChildCount());
        assertEquals(View.VISIBLE, page.findViewById(R.id.recommend_tip).getVisibility());
    }

    @Test
    public void endOfBookOpensTheRecommendedPageForThatBook() {
        FragmentActivity main = (FragmentActivity) AppLauncher.start();
        JSInterface client = (JSInterface) shadowOf(webView(chooseTab(main, "精选"))).getJavascriptInterface("Client");
        // Logging in first makes the recommended URL carry userId=u7.
        client.loginSuccess("{\"userId\":\"u7\"}");
        AppLauncher.settle();
        Activity detail = AppLauncher.open(new Intent(main, BookDetailActivity_.class).putExtra("bookId", "b1001"));
        Activity reader = ReaderTest.openReaderFromDetail(detail);

        Intent intent = null;
        // The loop flips at most 8 pages and stops at the first started intent that names a
        // component. That intent must be the recommended page for the book.
        for (int flips = 0; flips < 8 && intent == null; flips++) {
            ReaderTest.nextPage(reader);
            AppLauncher.settle();
            intent = shadowOf(reader).getNextStartedActivity();
            if (intent != null && intent.getComponent() == null) {
                intent = null; // the reader's storage permission request
            }
        }
        assertNotNull("the last page opens nothing", intent);
        assertEquals(TextBooksRecommendedWebViewActivity_.class.getName(), intent.getComponent().getClassName());

        FragmentActivity web = (FragmentActivity) AppLauncher.open(intent);
        WebView webView = webView(web.getSupportFragmentManager().findFragmentById(R.id.fragment));
        String url = shadowOf(webView).getLastLoadedUrl();
        // The bookId must come first in the query, and the user id may appear anywhere after it.
        assertTrue(url, url.startsWith(TestHMApp.server.getBaseUrl() + "/pages/recommend.html?bookId=b1001"));
        assertTrue(url, url.contains("userId=u7"));
        assertEquals("b1001", ((JSInterface) shadowOf(webView).getJavascriptInterface("Client")).getBookId());
    }
}
