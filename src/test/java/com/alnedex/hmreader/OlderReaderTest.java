/*
 * Checks that the notification posted by AudioService_ while it plays opens BookReadActivity_ with
 * the book's audio view and text. A chapter is taken from a listening session started through
 * ListenTest, that player is stopped, and AudioService.startChapterPlayback queues a start intent.
 * The test pops started services until it finds AudioService_'s, creates and starts that service
 * by hand, then opens the notification's content intent. The service field holds the controller so
 * that the after-method can destroy it.
 */
package com.alnedex.hmreader;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.widget.TextView;

import com.alnedex.hmreader.app.bean.AudioChapter;
import com.alnedex.hmreader.app.book.controller.BookReadActivity_;
import com.alnedex.hmreader.app.service.PlayerService;
import com.alnedex.hmreader.common.cache.BookManager;
import com.alnedex.hmreader.common.media.AudioService;
import com.alnedex.hmreader.common.media.AudioService_;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The older reader, BookReadActivity through BookReadActivity_, opened from the notification that a playback
 * service posts while it plays a book's audio chapter.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class OlderReaderTest {

    ServiceController<AudioService_> service;

    @After
    public void stopService() {
        // Still null when the test failed before the service was built.
        if (service != null) {
            service.destroy();
        }
    }

    @Test
    public void opensTheBookFromThePlaybackNotification() {
        ListenTest.useWifi();
        ListenTest.listen("b1001");
        // The current audio chapter is read before stopListening shuts the player down.
        AudioChapter chapter = PlayerService.getCurrentAudioChapter();
        ListenTest.stopListening();
        Application app = RuntimeEnvironment.getApplication();
        AudioService.startChapterPlayback(app, BookManager.getInstance().findBook("b1001"), chapter, 0, true);
        Intent start;
        // Other services may have been started first, so intents are popped until one names
        // AudioService_; if the queue runs out, start is null and the test ends with a
        // NullPointerException.
        do {
            start = shadowOf(app).getNextStartedService();
        } while (!AudioService_.class.getName().equals(start.getComponent().getClassName()));
        // Robolectric does not run started services by itself, so the service is created here and
        // given onStartCommand with flags 0 and start id 1.
        service = Robolectric.buildService(AudioService_.class, start).create().startCommand(0, 1);
        Notification notification = shadowOf((Service) service.get()).getLastForegroundNotification();
        // The saved intent of the notification's PendingIntent is the screen the notification
        // would open.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(BookReadActivity_.class.getName(), open.getComponent().getClassName());

        // The listening screen animates without end: frames come only as the clock moves, as on a device.
        ShadowChoreographer.setPaused(true);
        Activity reader = AppLauncher.open(open);
        assertTrue(reader.findViewById(R.id.audioView).isShown());
        assertEquals("山间来信", ((TextView) reader.findViewById(R.id.book_name)).getText().toString());
        // The chapter's text must appear somewhere in the reader's view tree.
        assertTrue(AppLauncher.describe(reader.getWindow().getDecorView(), "").contains("天还没亮，老周就把邮包背上了肩。"));
    }
}
