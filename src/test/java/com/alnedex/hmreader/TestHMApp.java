package com.alnedex.hmreader;

import android.content.ComponentName;
import android.content.Intent;

import com.alnedex.hmreader.app.service.PlayerService_;
import com.alnedex.hmreader.common.base.HMApp;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.facebook.soloader.SoLoader;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import stubserver.ContentServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's side of the app under Robolectric: the content server stand-in runs in this JVM and the app is pointed
 * at it; the player service that HMApp binds is created for real and its binder handed over (Robolectric creates no
 * bound service itself); Fresco runs without
 * native code and decodes into Java memory.
 */
public class TestHMApp extends HMApp {

    /**
     * Replaced in every onCreate; the tests reach the current app's server through this field.
     */
    public static ContentServer server;

    /**
     * The app's singletons: Robolectric keeps static fields from one test to the next in the same JVM, while each
     * test starts a new app (new files, databases, preferences), so each starts as a new process would, without
     * them.
     */
    private static final String[] SINGLETONS = {
            "com.alnedex.hmreader.app.book.chapter.TextChapterCache", "com.alnedex.hmreader.app.book.model.ThemeManager",
            "com.alnedex.hmreader.app.service.AnchorDownloader", "com.alnedex.hmreader.common.util.StatsRecorder",
            "com.alnedex.hmreader.common.util.PageLayout", "com.alnedex.hmreader.common.config.BookInfoStore",
            "com.alnedex.hmreader.common.config.ReadRecordStore", "com.alnedex.hmreader.common.cache.AutoBuyManager",
            "com.alnedex.hmreader.common.cache.StoreDatabase", "com.alnedex.hmreader.common.cache.AudioChapterCache",
            "com.alnedex.hmreader.common.cache.BookManager", "com.alnedex.hmreader.common.cache.DownloadAdManager",
            "com.alnedex.hmreader.common.cache.ArticleCache", "com.alnedex.hmreader.common.cache.AudioRecordManager",
            "com.alnedex.hmreader.common.cache.BookPurchaseManager", "com.alnedex.hmreader.common.cache.PurchaseRecordStore",
            "com.alnedex.hmreader.common.cache.TextChapterInfoHelper", "com.alnedex.hmreader.common.tts.TTSPlayer",
            "com.alnedex.hmreader.common.playback.SleepTimerManager",
            "com.alnedex.hmreader.common.playback.ChapterPurchaseManager",
            "com.alnedex.hmreader.common.storage.ChapterFileStore", "com.iflytek.lab.download2.DownloadTaskManager"};

    @Override
    public void onCreate() {
        // Each listed class must exist and is reset to a null instance; a class that cannot be
        // found stops the app's start, so a renamed class is noticed.
        for (String singleton : SINGLETONS) {
            try {
                ReflectionHelpers.setStaticField(Class.forName(singleton), "instance", null);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        // So are the local broadcasts: an earlier test's activities, never destroyed, hear none of this one's.
        ReflectionHelpers.setStaticField(android.support.v4.content.LocalBroadcastManager.class, "mInstance", null);
        try {
            server = new ContentServer().start().useAsAppServer(this);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        // No native libraries are loaded for Fresco.
        SoLoader.setInTestMode();
        // Robolectric looks the binder up when bindService is called (in super.onCreate), so it is registered
        // first; the service is created after the app, which its onCreate needs. The binding is delivered on the
        // main looper, after this.
        Intent intent = new Intent(this, PlayerService_.class);
        ServiceController<PlayerService_> player = Robolectric.buildService(PlayerService_.class, intent);
        shadowOf(this).setComponentNameAndServiceForBindService(new ComponentName(this, PlayerService_.class),
                player.get().onBind(intent));
        super.onCreate();
        player.create();
        Fresco.initialize(this, ImagePipelineConfig.newBuilder(this)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY).build());
    }

    @Override
    public void onTerminate() {
        // Stopped before the app ends, so the next test's app starts against its own server.
        server.stop();
        super.onTerminate();
    }
}
