package com.alnedex.hmreader.common.tts;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

/**
 * The subclass AndroidAnnotations generates for the TTSService @EService: the class the manifest
 * declares and that the start and stop intents name. It hears the article lists' play/pause button.
 */
public final class TTSService_ extends TTSService {

    /**
     * Local broadcasts only, so the receiver hears the play/pause intent from within the app
     * alone.
     */
    private final IntentFilter playPauseFilter = new IntentFilter("com.alnedex.hmread.PLAY_PAUSE");
    private final BroadcastReceiver playPauseReceiver = new PlayPauseReceiver(this);

    @Override
    public void onCreate() {
        super.onCreate();
        // Registered in onCreate and unregistered in onDestroy, before super, so the receiver
        // lives exactly as long as the service.
        LocalBroadcastManager.getInstance(this).registerReceiver(playPauseReceiver, playPauseFilter);
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(playPauseReceiver);
        super.onDestroy();
    }
}
