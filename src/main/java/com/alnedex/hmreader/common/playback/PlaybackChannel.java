package com.alnedex.hmreader.common.playback;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.alnedex.hmreader.R;

/**
 * The notification channel of the playback services' foreground notifications; from API 26 a
 * notification without a channel is not shown and cannot keep a service in the foreground.
 */
public final class PlaybackChannel {

    public static final String ID = "playback";

    private PlaybackChannel() {
    }

    /** Creates the channel on first use and returns its id. */
    public static String ensure(Context context) {
        // Below API 26 there are no channels, but the id is still returned, so callers pass it on
        // unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // The lookup keeps the call to once per install. IMPORTANCE_LOW shows the notification
            // without a sound.
            if (manager.getNotificationChannel(ID) == null) {
                manager.createNotificationChannel(new NotificationChannel(ID,
                        context.getString(R.string.playback_channel_name), NotificationManager.IMPORTANCE_LOW));
            }
        }
        return ID;
    }
}
