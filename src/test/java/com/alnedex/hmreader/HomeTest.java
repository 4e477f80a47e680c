/*
 * Checks app start-up and the home screen of MainActivity_ under Robolectric. One test starts the
 * app through AppLauncher and checks the database, the bound player service, the crash handler,
 * the restored session, the closed splash and the four bottom tabs. Another builds the activity
 * with background tasks held back to test the splash's skip button, and a third switches tabs
 * between the shelf and a channel web page. The static helpers read tab titles, find fragments by
 * class or by visibility, and search a view tree for a WebView.
 */
package com.alnedex.hmreader;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.alnedex.hmreader.app.bookshelf.view.ShelfFragment;
import com.alnedex.hmreader.common.base.BrowserFragment;
import com.alnedex.hmreader.common.base.HMApp;
import com.alnedex.hmreader.common.base.MainActivity_;
import com.alnedex.hmreader.common.util.UserSession;

import org.androidannotations.api.BackgroundExecutor;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start (HMApp.onCreate) and the home screen: splash with its skip countdown, toolbar, bottom tabs
 * switching between the shelf and the channel web pages, and the login receiver of MainActivity_.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * The skip test replaces the AndroidAnnotations background executor; putting the default back
     * keeps later tests' background work running.
     */
    @After
    public void restoreExecutor() {
        BackgroundExecutor.setExecutor(BackgroundExecutor.DEFAULT_EXECUTOR);
    }

    @Test
    public void startOpensTheStoreBindsThePlayerAndShowsTheShelfWithChannelTabs() {
        FragmentActivity home = (FragmentActivity) AppLauncher.start();

        HMApp app = HMApp.getApp();
        assertNotNull("database opened", app.getDaoSession());
        // A freshly opened store holds no anchor rows.
        assertEquals(0, app.getDaoSession().getAnchorDao().count());
        assertNotNull("player service bound", HMApp.getPlayerService());
        // The default uncaught-exception handler is expected to come from the crash-reporting
        // library's package, set up during start.
        assertTrue("crash reporting set up",
                Thread.getDefaultUncaughtExceptionHandler().getClass().getName().startsWith("com.tencent.bugly"));
        // The start-up work (session restore, ad configuration) ran without a crash.
        assertNull("crashes recorded", new File(app.getFilesDir(), "crash").list());
        assertNotNull("session restored", UserSession.user);

        // By the time AppLauncher.start returns, the splash countdown has run out and hidden the
        // splash.
        assertEquals("the countdown closed the splash", View.GONE, home.findViewById(R.id.layout_splash).getVisibility());
        assertEquals("the shelf has no toolbar", View.GONE, home.findViewById(R.id.toolbar).getVisibility());
        // Tab order matters: index 0 is the shelf and index 2 is the channel that the tab test
        // clicks.
        assertEquals("[书架, 精选, 男生, 女生]", tabTitles(home).toString());
        ShelfFragment shelf = fragment(home, ShelfFragment.class);
        assertTrue(shelf.isVisible());
        assertNotNull(shelf.getView().findViewById(R.id.book_grid));
    }

    @Test
    public void skipClosesTheSplashBeforeTheCountdownEnds() {
        final List<Runnable> held = new ArrayList<>();
        // Background tasks are collected instead of run, so the splash countdown stays at its
        // first value until the test runs them.
        BackgroundExecutor.setExecutor(held::add);
        FragmentActivity home = Robolectric.buildActivity(MainActivity_.class).setup().get();
        View splash = home.findViewById(R.id.layout_splash);
        TextView skip = home.findViewById(R.id.countTimeBtn);
        assertEquals(View.VISIBLE, splash.getVisibility());
        // The skip button starts at a count of 3.
        assertEquals("跳过 3", skip.getText().toString());

        skip.performClick();

        assertEquals(View.GONE, splash.getVisibility());
        // The countdown, when it runs after all, leaves it closed.
        for (Runnable task : held) {
            task.run();
        }
        AppLauncher.settle();
        assertEquals(View.GONE, splash.getVisibility());
    }

    @Test
    public void channelTabShowsItsPageUnderTheToolbarAndTheShelfTabBringsTheShelfBack() {
        AppCompatActivity home = (AppCompatActivity) AppLauncher.start();
        ViewGroup tabs = home.findViewById(R.id.tabLayout);

        // Child 2 is the third tab, "男生", which should show the channel page with c=male.
        tabs.getChildAt(2).performClick();
        AppLauncher.settle();

        BrowserFragment page = visibleBrowser(home);
        assertNotNull("the 男生 page is shown", page);
        assertFalse(fragment(home, ShelfFragment.class).isVisible());
        assertEquals(View.VISIBLE, home.findViewById(R.id.toolbar).getVisibility());
        assertEquals("男生", home.getSupportActionBar().getTitle().toString());
        WebView web = webView(page.getView());
        // The URL is matched by prefix on the test server's base URL, so extra query parameters
        // after it are allowed.
        assertTrue(shadowOf(web).getLastLoadedUrl(),
                shadowOf(web).getLastLoadedUrl().startsWith(TestHMApp.server.getBaseUrl() + "/pages/channel.html?c=male"));

        tabs.getChildAt(0).performClick();
        AppLauncher.settle();

        assertTrue(fragment(home, ShelfFragment.class).isVisible());
        assertFalse(page.isVisible());
        assertEquals(View.GONE, home.findViewById(R.id.toolbar).getVisibility());
    }

    /**
     * Each tab child is expected to be a TextView; any other child type would throw a
     * ClassCastException.
     */
    static List<String> tabTitles(FragmentActivity home) {
        ViewGroup tabs = home.findViewById(R.id.tabLayout);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getChildCount(); i++) {
            titles.add(((TextView) tabs.getChildAt(i)).getText().toString());
        }
        return titles;
    }

    /**
     * Returns the first fragment of the type in the manager's list; no match fails the test with
     * an AssertionError instead of returning null.
     */
    static <T extends Fragment> T fragment(FragmentActivity home, Class<T> type) {
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /**
     * Returns null when no browser fragment is visible, leaving the caller to assert with its own
     * message.
     */
    static BrowserFragment visibleBrowser(FragmentActivity home) {
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof BrowserFragment && fragment.isVisible()) {
                return (BrowserFragment) fragment;
            }
        }
        return null;
    }

    /**
     * Depth-first search that returns the first WebView in child order, or null if the tree has
     * none.
     */
    static WebView webView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = webView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
