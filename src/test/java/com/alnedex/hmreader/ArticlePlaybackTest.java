package com.alnedex.hmreader;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.widget.CheckBox;
import android.widget.ListView;

import com.alnedex.hmreader.app.bean.Article;
import com.alnedex.hmreader.common.media.AudioService;
import com.alnedex.hmreader.common.media.AudioService_;
import com.alnedex.hmreader.common.tts.TTSPlayer;
import com.alnedex.hmreader.common.tts.TTSService;
import com.alnedex.hmreader.common.tts.TTSService_;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The article playback services the article lists start, here the search results' play button: TTSService
 * reads an article without audio aloud, AudioService plays one with audio; each shows its notification, and the
 * button pauses and resumes them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class ArticlePlaybackTest {

    /** The last MediaPlayer the app made. */
    MediaPlayer player;

    @Before
    public void audioPlays() {
        // Each data source is taken as a 150 s track with no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(150_000, 0));
        // Keeps the newest MediaPlayer, so after a start, player is the one made last.
        ShadowMediaPlayer.setCreateListener((created, shadow) -> player = created);
    }

    /** The search screen's article list for the keyword, from the shelf's search icon. */
    static ListView searchArticles(String keyword) {
        Activity search = SearchAndShareTest.openSearch();
        SearchAndShareTest.search(search, keyword);
        // The list is looked up after the search, so it holds that search's results.
        return search.findViewById(R.id.article_list);
    }

    /** Presses the play button of the article list's row. */
    static void pressPlay(ListView list, int position) {
        // getView with a null convert view inflates a fresh row bound to that item, and the click
        // runs whatever listener getView set on the button, not one on the row shown on screen.
        list.getAdapter().getView(position, null, list).findViewById(R.id.play_select).performClick();
        // settle lets the press reach the service and lets playback start.
        AppLauncher.settle();
    }

    /** The service the test started: stopped with the test, so its player threads do not run into the next one. */
    ServiceController<? extends Service> started;

    @After
    public void stopService() {
        // This is null when the test started no service.
        if (started != null) {
            started.destroy();
        }
    }

    /**
     * Creates the service of that type that the app asked to start, as the system would, or hands a running one
     * the start.
     */
    <T extends Service> T startedService(Class<T> type) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        // Each getNextStartedService call takes the next queued start, so starts of other services
        // are dropped; running out of starts fails the assertNotNull.
        do {
            intent = shadowOf(app).getNextStartedService();
            assertNotNull("a started " + type.getSimpleName(), intent);
        } while (!type.getName().equals(intent.getComponent().getClassName()));
        // The first start creates the service with start id 1. Later starts hand the new intent to
        // the same instance with start id 2, as the system does for a running service. The flags
        // are 0.
        started = started == null ? Robolectric.buildService(type, intent).create().startCommand(0, 1)
                : started.withIntent(intent).startCommand(0, 2);
        AppLauncher.settle();
        // started may hold any Service type, hence the cast.
        return type.cast(started.get());
    }

    static void assertNotification(Service service, String text) {
        // This is the notification the service passed to startForeground.
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertNotNull("foreground notification", notification);
        assertEquals(service.getString(R.string.app_name), shadowOf(notification).getContentTitle().toString());
        assertEquals(text, shadowOf(notification).getContentText().toString());
        // Tapping the notification must open the article player screen.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals("com.alnedex.hmreader.app.article.controller.ArticlePlayerActivity_", open.getComponent().getClassName());
    }

    @Test
    public void articleWithoutAudioIsReadAloudAndPausedFromTheList() {
        ListView list = searchArticles("山");
        // The keyword matches two articles: row 0 is read aloud and row 1 has audio.
        assertEquals(2, list.getAdapter().getCount());
        Article article = (Article) list.getAdapter().getItem(0);
        assertEquals("山路上的邮差", article.getTitle());
        // Read from the row on screen, before any press.
        assertEquals("播放", ((CheckBox) list.getChildAt(0).findViewById(R.id.play_select)).getText().toString());

        pressPlay(list, 0);
        Service service = startedService(TTSService_.class);
        assertTrue(TTSService.isRunning());
        assertTrue("speaking", TTSPlayer.getInstance(service).isPlaying());
        assertEquals(article, TTSService.currentArticle);
        assertNotification(service, "山路上的邮差");

        // The same button pauses it, and once more plays it on.
        pressPlay(list, 0);
        assertFalse("paused", TTSPlayer.getInstance(service).isPlaying());
        // The third press starts the service again, so the running instance gets the new intent.
        pressPlay(list, 0);
        startedService(TTSService_.class);
        assertTrue("speaking again", TTSPlayer.getInstance(service).isPlaying());
    }

    @Test
    public void pausedArticleFoundAgainPlaysOnWithItsRowSelected() {
        Activity search = SearchAndShareTest.openSearch();
        SearchAndShareTest.search(search, "山");
        ListView list = search.findViewById(R.id.article_list);
        pressPlay(list, 0);
        Service service = startedService(TTSService_.class);
        pressPlay(list, 0);
        assertFalse("paused", TTSPlayer.getInstance(service).isPlaying());

        // A new search selects the paused article; its button plays it on and keeps it selected.
        SearchAndShareTest.search(search, "山");
        // The repeated search rebuilds the list, so it is looked up again.
        list = search.findViewById(R.id.article_list);
        pressPlay(list, 0);
        startedService(TTSService_.class);
        assertTrue("speaking again", TTSPlayer.getInstance(service).isPlaying());
        // A fresh row from the adapter shows the resumed article still checked.
        assertTrue(((CheckBox) list.getAdapter().getView(0, null, list).findViewById(R.id.play_select)).isChecked());
    }

    @Test
    public void articleWithAudioIsPlayedAndPausedFromTheList() {
        ListView list = searchArticles("山");
        Article article = (Article) list.getAdapter().getItem(1);
        assertEquals("山谷里的回声", article.getTitle());

        pressPlay(list, 1);
        Service service = startedService(AudioService_.class);
        assertTrue(AudioService.isServing());
        // player is the MediaPlayer made for this article's audio.
        assertTrue("playing", player.isPlaying());
        assertEquals(article, AudioService.currentArticle);
        assertNotification(service, "山谷里的回声");

        pressPlay(list, 1);
        assertFalse("paused", player.isPlaying());
        pressPlay(list, 1);
        startedService(AudioService_.class);
        assertTrue("playing again", player.isPlaying());
    }
}
