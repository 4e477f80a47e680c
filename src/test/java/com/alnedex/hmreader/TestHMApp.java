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

import stubserver.ContentServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's side of the app under Robolectric: the content server stand-in runs in this JVM and the app is pointed
 * at it; the player service that HMApp binds is created for real and its binder handed over (Robolectric creates no
 * bound service itself); Fresco runs without
 * native code and decodes into Java memory.
 */
public class TestHMApp extends HMApp {

    public static ContentServer server;

    @Override
    public void onCreate() {
        try {
            server = new ContentServer().start().useAsAppServer(this);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        SoLoader.setInTestMode();
        super.onCreate();
        // The binding is delivered on the main looper, after this.
        Intent intent = new Intent(this, PlayerService_.class);
        shadowOf(this).setComponentNameAndServiceForBindService(new ComponentName(this, PlayerService_.class),
                Robolectric.buildService(PlayerService_.class, intent).create().get().onBind(intent));
        Fresco.initialize(this, ImagePipelineConfig.newBuilder(this)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY).build());
    }

    @Override
    public void onTerminate() {
        server.stop();
        super.onTerminate();
    }
}
