/*
 * Exercises text-to-speech listening on book b1002 started from the book detail screen, checking
 * PlayerService state, reader views, local broadcasts and the foreground notification. listen
 * opens the detail and then the reader, useWifi makes Robolectric report a Wi-Fi connection,
 * record collects local broadcasts of one action, and speakFor moves the main looper's clock a
 * second at a time. Tests cover the mobile-data prompt, the chapter buttons, chapter end before a
 * paid chapter, the end-of-chapter sleep timer, phone-call pausing and a speed change.
 */
package com.alnedex.hmreader;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.alnedex.hmreader.app.book.controller.BookDetailPage;
import com.alnedex.hmreader.app.service.PlayerService;
import com.alnedex.hmreader.common.base.HMApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Listening to a text book (b1002, no audio) through PlayerService and TtsPlayer over the silent speech
 * engine, started from the book detail's listen button.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class ListenTest {

    /** Opens the book's detail from the app, taps listen, and opens the reader that starts. */
    static Activity listen(String bookId) {
        // The detail is opened through BookDetailPage, and the intent it started is then replayed
        // with AppLauncher.open.
        Activity main = AppLauncher.start();
        BookDetailPage.openBookDetail(main, bookId);
        // getNextStartedActivity pops the intent the previous step started; the listen button's
        // intent is popped the same way after the click.
        Activity detail = AppLauncher.open(shadowOf(main).getNextStartedActivity());
        detail.findViewById(R.id.btn_listen).performClick();
        Activity r = AppLauncher.open(shadowOf(detail).getNextStartedActivity());
        return r;
    }

    static void useWifi() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without this, Robolectric reports a mobile network and the app asks before playing, as
        // the first test shows; tests call it before listen to get past that prompt.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Records the local broadcasts of one action. */
    static List<Intent> record(String action) {
        // The returned list fills as broadcasts arrive, so callers register before acting and read
        // the list afterwards.
        final List<Intent> got = new ArrayList<>();
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                got.add(intent);
            }
        }, new IntentFilter(action));
        return got;
    }

    /** Lets the speech engine speak for the given time of the main looper's clock. */
    static void speakFor(Duration time) {
        // Steps one second at a time, and a partial second counts as a full step: 1500 ms idles
        // two seconds, and 3 minutes runs 180 steps.
        for (long ms = 0; ms < time.toMillis(); ms += 1000) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        // Settling after the clock has moved runs any work that the spoken time queued.
        AppLauncher.settle();
    }

    static void stopListening() {
        PlayerService service = HMApp.getPlayerService();
        // Does nothing when no player service is bound.
        if (service != null) {
            service.shutdown();
        }
    }

    static String subtitle(Activity reader) {
        return ((TextView) reader.findViewById(R.id.subtitle)).getText().toString();
    }

    /** Playback stops with the test: the players' timer threads would otherwise go on into the next test. */
    @After
    public void stopPlayback() {
        stopListening();
    }

    @Test
    public void listenButtonReadsTheChapterAloudWithHighlightAndNotification() {
        // Registered before listen so that sentence broadcasts from the start of playback are
        // caught.
        List<Intent> progress = record("action.progress.sentence");
        Activity reader = listen("b1002");

        // Robolectric's network is mobile: the app asks before it synthesizes over it.
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertNotNull("cellular prompt", prompt);
        assertEquals("继续播放", ((TextView) prompt.findViewById(com.iflytek.lab.R.id.alert_right)).getText().toString());
        // Tapping the right button, "继续播放", accepts playing over mobile data.
        prompt.findViewById(com.iflytek.lab.R.id.alert_right).performClick();
        AppLauncher.settle();

        PlayerService service = HMApp.getPlayerService();
        assertEquals(2, service.getPlayerState());
        assertTrue(service.isPlaying());
        assertEquals("第一章 苏醒", PlayerService.getCurrentTextChapter().getName());
        assertEquals("第一章 苏醒", subtitle(reader));

        // Spoken sentences come as highlight ranges inside the chapter text.
        Intent last = null;
        for (Intent i : progress) {
            // Keeps the last progress broadcast that carries a sentence start; broadcasts without
            // one read -1 and are skipped.
            if (i.getIntExtra("sentenct.start", -1) >= 0) {
                last = i;
            }
        }
        assertNotNull("a sentence highlight", last);
        // A highlight range must not be empty: its end lies past its start.
        assertTrue(last.getIntExtra("sentenct.end", -1) > last.getIntExtra("sentenct.start", -1));
        assertTrue(((android.widget.SeekBar) reader.findViewById(R.id.progress)).getProgress() > 0);

        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertNotNull("foreground notification", notification);
        // The notification names the book as its title and the current chapter as its text.
        assertEquals("星河旅人", shadowOf(notification).getContentTitle().toString());
        assertEquals("第一章 苏醒", shadowOf(notification).getContentText().toString());
    }

    @Test
    public void playerButtonsSwitchChaptersAndStopBeforeTheFirst() {
        useWifi();
        Activity reader = listen("b1002");
        // Recorded after listen, so only the no-previous-chapter broadcasts caused by the clicks
        // below are counted.
        List<Intent> noPrev = record("action.no.prev.chapter");

        reader.findViewById(R.id.next_chapter).performClick();
        AppLauncher.settle();
        assertEquals("第二章 航线", PlayerService.getCurrentTextChapter().getName());
        assertEquals("第二章 航线", subtitle(reader));
        assertTrue(HMApp.getPlayerService().isPlaying());

        reader.findViewById(R.id.prev_chapter).performClick();
        AppLauncher.settle();
        assertEquals("第一章 苏醒", PlayerService.getCurrentTextChapter().getName());

        // A second prev click while on the first chapter should broadcast once and stay on the
        // first chapter.
        reader.findViewById(R.id.prev_chapter).performClick();
        AppLauncher.settle();
        assertEquals(1, noPrev.size());
        assertEquals("第一章 苏醒", PlayerService.getCurrentTextChapter().getName());
    }

    @Test
    public void chapterEndGoesOnToTheNextButNotIntoAPaidOne() {
        useWifi();
        Activity reader = listen("b1002");

        // Three minutes of speech is expected to finish chapter one and move on to chapter two.
        speakFor(Duration.ofMinutes(3));
        assertEquals("第二章 航线", PlayerService.getCurrentTextChapter().getName());
        assertEquals("第二章 航线", subtitle(reader));

        // Chapter 3 is paid and the balance is 0: nothing of it is read, and it is not bought.
        speakFor(Duration.ofMinutes(3));
        // The server shows no purchase, so reaching the paid chapter did not buy it.
        assertFalse(TestHMApp.server.isBought("b1002", 3));
        assertEquals("第二章 航线", PlayerService.getCurrentTextChapter().getName());
        // Playback has stopped on chapter two instead of reading into chapter three.
        assertFalse(HMApp.getPlayerService().isPlaying());
    }

    @Test
    public void endOfChapterSleepTimerStopsAfterTheChapter() {
        useWifi();
        Activity reader = listen("b1002");

        reader.findViewById(R.id.btn_timer).performClick();
        android.app.AlertDialog timer = ShadowAlertDialog.getLatestAlertDialog();
        // Item 1 of the timer list is the end-of-chapter choice this test relies on.
        shadowOf(timer).clickOnItem(1);
        AppLauncher.settle();

        speakFor(Duration.ofMinutes(3));
        // Paused after the spoken time with the first chapter still current: the timer stopped
        // playback instead of moving on.
        assertTrue(PlayerService.isPausedStatic());
        assertFalse(HMApp.getPlayerService().isPlaying());
        assertEquals("第一章 苏醒", PlayerService.getCurrentTextChapter().getName());
    }

    @Test
    public void ringingCallPausesAndHangingUpResumes() {
        useWifi();
        listen("b1002");
        PlayerService service = HMApp.getPlayerService();
        TelephonyManager telephony = (TelephonyManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.TELEPHONY_SERVICE);

        // A ringing call is expected to move the play state to 5, and going back to idle to 4 with
        // playback running again.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, "10086");
        AppLauncher.settle();
        assertEquals(5, service.getPlayState());

        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
        AppLauncher.settle();
        assertEquals(4, service.getPlayState());
        assertTrue(service.isPlaying());
    }

    @Test
    public void speedChangeIsAppliedAndKept() {
        useWifi();
        listen("b1002");
        PlayerService service = HMApp.getPlayerService();

        service.setSpeed(80);
        AppLauncher.settle();
        // The new speed is checked both in the static read speed and in the voice parameters
        // loaded from the service's voice config, which is what keeps it.
        assertEquals(80, PlayerService.getReadSpeed());
        assertEquals(80, com.alnedex.hmreader.app.player.TtsPlayerParams.load(service.getVoiceConfig()).speed);
        assertTrue(service.isPlaying());
    }
}
