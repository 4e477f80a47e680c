/*
 * Drives the app's manifest receivers by sending real broadcasts through Robolectric, then checks
 * what they left behind: the device serial and voice list in UserSession, rows in the anchor
 * table, uploads recorded by the test server, push messages stored in preferences, and activities
 * started from a tapped notification. Each broadcast is followed by AppLauncher.settle so queued
 * work has finished before anything is asserted. setUp clears the process-wide voice caches first,
 * because static fields outlive a single test in the same JVM.
 */
package com.alnedex.hmreader;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.alnedex.hmreader.app.bean.PushMessageInfo;
import com.alnedex.hmreader.app.book.chapter.AnchorPresenter;
import com.alnedex.hmreader.common.base.HMApp;
import com.alnedex.hmreader.common.util.UserSession;
import com.baidu.android.pushservice.PushMessageReceiver;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.iflytek.lab.util.IflyHelper;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.PreferenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The receivers of the manifest. A network change registers the device and preloads the voices, and uploads
 * the device's location; push messages are kept when they arrive and open their page when tapped.
 */
@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {

    /**
     * The Robolectric application, used both to send broadcasts and to read the activities they
     * start.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The voices are cached for the process; each test starts as a fresh process would.
        UserSession.anchorList = null;
        // The presenter keeps its own static copy of the voices in a private field; it is nulled
        // by reflection so a test cannot pass on voices loaded by an earlier one.
        Field cache = AnchorPresenter.class.getDeclaredField("anchors");
        cache.setAccessible(true);
        cache.set(null, null);
        // Lets anything still queued from the application's start-up finish before the test sends
        // its own broadcast.
        AppLauncher.settle();
    }

    @Test
    public void networkChangeRegistersTheDeviceAndPreloadsTheVoices() {
        // The serial before any network broadcast; the lost-network test expects this same value
        // afterwards.
        assertEquals("000000000000", UserSession.getDeviceSn());

        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppLauncher.settle();

        // The registered serial is the device id's hashCode in hex behind a prefix, e.g. a
        // hashCode of 255 gives "sn-ff"; a negative hashCode gives eight hex digits.
        assertEquals("sn-" + Integer.toHexString(IflyHelper.getDeviceId(app).hashCode()), UserSession.getDeviceSn());
        assertEquals(3, UserSession.anchorList.size());
        assertEquals(3, HMApp.getApp().getDaoSession().getAnchorDao().count());
    }

    @Test
    public void lostNetworkRegistersNothingAndLoadsNoVoices() {
        // Robolectric's connectivity shadow reports no active network, so the receiver gets the
        // broadcast while offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppLauncher.settle();

        assertEquals("000000000000", UserSession.getDeviceSn());
        assertTrue(ListUtils.isEmpty(UserSession.anchorList));
        assertEquals(0, HMApp.getApp().getDaoSession().getAnchorDao().count());
    }

    @Test
    public void networkChangeUploadsTheDevicesLocation() {
        // A location fix is stored in the preferences file the upload is expected to read from,
        // before the broadcast that triggers it.
        app.getSharedPreferences("baidu_location", Context.MODE_PRIVATE).edit()
                .putString("province", "安徽省").putString("city", "合肥市").putString("district", "蜀山区").commit();

        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppLauncher.settle();

        // The test server records each upload body as a map; this one broadcast should produce
        // exactly one.
        List<Map<String, String>> uploads = TestHMApp.server.getLocations();
        assertEquals(1, uploads.size());
        assertEquals("安徽省", uploads.get(0).get("province"));
        assertEquals("合肥市", uploads.get(0).get("city"));
        assertEquals(IflyHelper.getDeviceId(app), uploads.get(0).get("deviceId"));
    }

    @Test
    public void noLocationFixUploadsNothing() {
        // Nothing is written to the location preferences, and Robolectric gives each test fresh
        // preferences, so there is no fix to send.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppLauncher.settle();

        assertTrue(TestHMApp.server.getLocations().isEmpty());
    }

    @Test
    public void arrivedPushMessagesAreKeptNewestFirst() {
        push(PushMessageReceiver.ACTION_NOTIFICATION_ARRIVED,
                "{\"id\":\"m1\",\"title\":\"新书上架\",\"msgType\":\"1\",\"msgContent\":\"山间来信\",\"msgTime\":\"2026-12-01\"}");
        push(PushMessageReceiver.ACTION_NOTIFICATION_ARRIVED,
                "{\"id\":\"m2\",\"title\":\"活动\",\"msgType\":\"3\",\"webUrl\":\"http://example.org/a\"}");
        // A payload that is not JSON must be dropped without disturbing the two already stored.
        push(PushMessageReceiver.ACTION_NOTIFICATION_ARRIVED, "not json");

        List<PushMessageInfo> kept = new Gson().fromJson(PreferenceUtils.getInstance().getString("user_push_messages"),
                new TypeToken<List<PushMessageInfo>>() {
                }.getType());
        assertEquals(2, kept.size());
        // Newest first: m2 arrived last and sits at index 0; its webUrl is kept as the message's
        // html link.
        assertEquals("m2", kept.get(0).getMsgId());
        assertEquals("http://example.org/a", kept.get(0).getMsghtml());
        assertEquals("新书上架", kept.get(1).getMsgTitle());
        assertEquals("山间来信", kept.get(1).getMsgContent());
    }

    @Test
    public void tappedBookMessageOpensTheBooksDetailInANewTask() {
        push(PushMessageReceiver.ACTION_NOTIFICATION_CLICKED, "{\"id\":\"b1002\",\"msgType\":\"1\"}");

        // getNextStartedActivity removes the intent it returns, so each later check sees only what
        // the latest push started.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("b1002", started.getStringExtra("bookId"));
        // The receiver starts the screen from a non-activity context, which Android allows only
        // with FLAG_ACTIVITY_NEW_TASK.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // The implicit action reaches the detail screen.
        assertEquals("com.alnedex.hmreader.app.book.controller.BookDetailActivity_",
                app.getPackageManager().resolveActivity(started, 0).activityInfo.name);
    }

    @Test
    public void tappedArticleAndWebMessagesOpenTheirPages() {
        push(PushMessageReceiver.ACTION_NOTIFICATION_CLICKED, "{\"id\":\"a7\",\"msgType\":\"2\"}");
        Intent article = shadowOf(app).getNextStartedActivity();
        // Checked with startsWith because more query parameters may follow the article id; the URL
        // itself is the failure message.
        assertTrue(article.getStringExtra("url"),
                article.getStringExtra("url").startsWith(TestHMApp.server.getBaseUrl() + "/pages/article.html?articleId=a7"));
        assertTrue((article.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        push(PushMessageReceiver.ACTION_NOTIFICATION_CLICKED, "{\"msgType\":\"3\",\"webUrl\":\"http://example.org/a\",\"title\":\"活动\"}");
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals("http://example.org/a", page.getStringExtra("url"));
        assertEquals("活动", page.getStringExtra("title"));

        // Malformed custom content must start no activity, so the queue of started intents stays
        // empty.
        push(PushMessageReceiver.ACTION_NOTIFICATION_CLICKED, "{broken");
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    private void push(String action, String customContent) {
        // setPackage limits delivery to this app's receivers; title and description are filler,
        // while custom_content carries the JSON each test varies.
        app.sendBroadcast(new Intent(action).setPackage(app.getPackageName())
                .putExtra("title", "t").putExtra("description", "d").putExtra("custom_content", customContent));
        AppLauncher.settle();
    }
}
