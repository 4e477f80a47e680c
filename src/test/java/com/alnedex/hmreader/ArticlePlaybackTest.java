package com.alnedex.hmreader;

import android.app.Application;
import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;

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

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J19: the article playback services the article lists start (search results' and "mine" list's play button):
 * TTSService reads an article without audio aloud, AudioService plays one with audio; each shows its notification.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class ArticlePlaybackTest {

    /** The last MediaPlayer the app made. */
    MediaPlayer player;

    @Before
    public void audioPlays() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(150_000, 0));
        ShadowMediaPlayer.setCreateListener((created, shadow) -> player = created);
    }

    static Article article(String id, String title, String contentUrl, String audioUrl) {
        Article article = new Article();
        article.setArticleId(id);
        article.setTitle(title);
        article.setAuthor("林青禾");
        article.setContentUrl(contentUrl);
        article.setAudioUrl(audioUrl);
        return article;
    }

    /** The service the test started: stopped with the test, so its player threads do not run into the next one. */
    ServiceController<? extends Service> started;

    @After
    public void stopService() {
        if (started != null) {
            started.destroy();
        }
    }

    /** Creates and starts the service of that type that the app asked to start, as the system would. */
    <T extends Service> T startedService(Class<T> type) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        do {
            intent = shadowOf(app).getNextStartedService();
            assertNotNull("a started " + type.getSimpleName(), intent);
        } while (!type.getName().equals(intent.getComponent().getClassName()));
        started = Robolectric.buildService(type, intent).create().startCommand(0, 1);
        AppLauncher.settle();
        return type.cast(started.get());
    }

    static void assertNotification(Service service, String text) {
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertNotNull("foreground notification", notification);
        assertEquals(service.getString(R.string.app_name), shadowOf(notification).getContentTitle().toString());
        assertEquals(text, shadowOf(notification).getContentText().toString());
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals("com.alnedex.hmreader.app.article.controller.ArticlePlayerActivity_", open.getComponent().getClassName());
    }

    @Test
    public void articleWithoutAudioIsReadAloud() {
        AppLauncher.start();
        Article article = article("a1", "山路上的邮差", "pages/channel.html?c=featured", "");
        ArrayList<Article> articles = new ArrayList<>();
        articles.add(article);

        TTSService.startWithArticles(RuntimeEnvironment.getApplication(), article, articles);
        Service service = startedService(TTSService_.class);
        assertTrue(TTSService.isRunning());
        assertTrue("speaking", TTSPlayer.getInstance(service).isPlaying());
        assertEquals(article, TTSService.currentArticle);
        assertNotification(service, "山路上的邮差");
    }

    @Test
    public void articleWithAudioIsPlayed() {
        AppLauncher.start();
        Article article = article("a2", "回信", "", "files/audio/b1001/1.wav");
        ArrayList<Article> articles = new ArrayList<>();
        articles.add(article);

        AudioService.startArticlePlayback(RuntimeEnvironment.getApplication(), article, articles);
        Service service = startedService(AudioService_.class);
        assertTrue(AudioService.isServing());
        assertTrue("playing", player.isPlaying());
        assertEquals(article, AudioService.currentArticle);
        assertNotification(service, "回信");
    }
}
