/*
 * Tests the detail page's chapter download sheet under Robolectric. Each test opens a book's
 * detail page through BookDetailPage, finds the sheet as the fragment whose view holds
 * download_button, picks a row of its chapter grid and clicks download, then checks
 * ChapterFileStore for the chapters stored. The @Before step grants storage write permission,
 * reports a connected Wi-Fi network and clears UserSession.user; a test can call network to switch
 * the type, as the mobile-network test does before opening the page. The first test then stops
 * TestHMApp.server and still expects chapter 4's text in the reader.
 */
package com.alnedex.hmreader;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.alnedex.hmreader.app.book.controller.BookDetailPage;
import com.alnedex.hmreader.common.storage.ChapterFileStore;
import com.alnedex.hmreader.common.util.UserSession;
import com.alnedex.hmreader.common.widget.BookView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The download sheet of the book detail page ("下载"): it downloads the chapters picked, shows
 * its progress on its button, and the chapters it stored are read with the server gone.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class ChapterDownloadTest {

    /**
     * Runs before each test, so every test starts on Wi-Fi with storage granted unless it calls
     * network itself.
     */
    @Before
    public void onWifiWithStorage() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        network(ConnectivityManager.TYPE_WIFI);
        // A new process knows no user yet (static fields outlive a test under Robolectric).
        UserSession.user = null;
    }

    /**
     * Makes the ConnectivityManager shadow report a connected, available network of the given
     * ConnectivityManager type (TYPE_WIFI or TYPE_MOBILE here), with subtype 0.
     */
    static void network(int type) {
        ConnectivityManager manager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0,
                true, NetworkInfo.State.CONNECTED));
    }

    static FragmentActivity openDetail(String bookId) {
        Application app = RuntimeEnvironment.getApplication();
        BookDetailPage.openBookDetail(app, bookId);
        return (FragmentActivity) AppLauncher.open(shadowOf(app).getNextStartedActivity());
    }

    /** The detail page's download button, and the sheet it shows. */
    static View openSheet(FragmentActivity detail) {
        // The fragments are searched only after AppLauncher.settle returns, so a sheet added by
        // the click is already in the fragment manager.
        detail.findViewById(R.id.btn_download).performClick();
        AppLauncher.settle();
        // The sheet is recognised by holding download_button, not by its class or tag; if no
        // fragment view has it the test fails with an AssertionError.
        for (Fragment fragment : detail.getSupportFragmentManager().getFragments()) {
            if (fragment.getView() != null && fragment.getView().findViewById(R.id.download_button) != null) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no download sheet");
    }

    static void pick(View sheet, int position) {
        GridView counts = sheet.findViewById(R.id.chapter_grid);
        // The item id passed is the position itself rather than one read from the grid's adapter.
        counts.performItemClick(counts.getChildAt(position), position, position);
        AppLauncher.settle();
    }

    static String text(View sheet, int id) {
        return ((TextView) sheet.findViewById(id)).getText().toString();
    }

    /** The texts a view shows, one after another. */
    static List<String> texts(TextView view) {
        // Only texts set after the watcher is attached are recorded, so the call has to come
        // before the click it watches.
        final List<String> shown = new ArrayList<>();
        view.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // One entry per text change, in order; the list is live, so it keeps growing while
                // the test runs.
                shown.add(s.toString());
            }
        });
        return shown;
    }

    @Test
    public void downloadedChaptersAreReadWithoutTheServer() {
        FragmentActivity detail = openDetail("b1001");
        detail.findViewById(R.id.btn_read).performClick();
        // This reader is kept and used after the server stops, to reach the catalog.
        Activity reader = AppLauncher.open(shadowOf(detail).getNextStartedActivity()); // the book opened once
        View sheet = openSheet(detail);
        // Before a row is picked the button shows a prompt instead of the download label; picking
        // row 0 turns it into the label.
        assertEquals("请选择下载章节数", text(sheet, R.id.download_button));
        pick(sheet, 0);
        assertEquals("下载", text(sheet, R.id.download_button));

        List<String> shown = texts((TextView) sheet.findViewById(R.id.download_button));
        sheet.findViewById(R.id.download_button).performClick();
        AppLauncher.settle();
        // the button counts up while the chapters come in, then tells that they are in
        assertTrue(shown.toString(), shown.size() >= 2);
        for (String step : shown.subList(0, shown.size() - 1)) {
            assertTrue(shown.toString(), step.matches("正在下载 \\d+%"));
        }
        assertEquals("下载完成", shown.get(shown.size() - 1));
        // All four chapters of b1001 must be stored after picking row 0.
        for (int chapter = 1; chapter <= 4; chapter++) {
            assertTrue("chapter " + chapter, ChapterFileStore.getInstance().hasChapter("b1001", chapter));
        }

        // The server is stopped before the jump to chapter 4 (catalog row 3, counted from 0), so
        // the test expects its text without the server.
        TestHMApp.server.stop();
        Activity catalog = CatalogAndBookmarkTest.openCatalog(reader);
        Activity atFour = CatalogAndBookmarkTest.tapRow(catalog, CatalogAndBookmarkTest.catalogList(catalog), 3);
        String content = ((BookView) atFour.findViewById(R.id.bookView)).getCurrentChapter().content();
        assertTrue(content, content.startsWith("后来山里通了公路"));
    }

    @Test
    public void onAMobileNetworkNothingIsDownloadedUnlessConfirmed() {
        // Switched before the detail page opens, so the page sees the mobile network from the
        // start.
        network(ConnectivityManager.TYPE_MOBILE);
        FragmentActivity detail = openDetail("b1001");
        View sheet = openSheet(detail);
        pick(sheet, 0);
        sheet.findViewById(R.id.download_button).performClick();
        AppLauncher.settle();
        android.app.Dialog prompt = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertEquals("当前为非WiFi网络，继续下载将消耗流量，是否继续？", ((TextView) prompt.findViewById(R.id.alert_message)).getText().toString());
        // The right button declines: afterwards chapter 1 is not stored.
        prompt.findViewById(R.id.alert_right).performClick();
        AppLauncher.settle();
        assertFalse(ChapterFileStore.getInstance().hasChapter("b1001", 1));

        sheet.findViewById(R.id.download_button).performClick();
        AppLauncher.settle();
        // A second click brings the prompt back; its left button goes on, and chapter 4 is then
        // stored.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.alert_left).performClick();
        AppLauncher.settle();
        assertTrue(ChapterFileStore.getInstance().hasChapter("b1001", 4));
    }

    @Test
    public void chaptersNotBoughtAreNotDownloaded() {
        FragmentActivity detail = openDetail("b1002");
        View sheet = openSheet(detail);
        // Row 1 is picked here, unlike row 0 in the other tests.
        pick(sheet, 1); // "下载剩余章节": all five, chapters 3..5 paid and not bought
        sheet.findViewById(R.id.download_button).performClick();
        AppLauncher.settle();
        assertTrue(ChapterFileStore.getInstance().hasChapter("b1002", 1));
        assertTrue(ChapterFileStore.getInstance().hasChapter("b1002", 2));
        // The paid chapters are checked with isChapterDownloaded while the free ones use
        // hasChapter.
        for (int chapter = 3; chapter <= 5; chapter++) {
            assertFalse("chapter " + chapter, ChapterFileStore.getInstance().isChapterDownloaded("b1002", chapter));
        }
    }
}
