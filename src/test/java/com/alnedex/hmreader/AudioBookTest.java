package com.alnedex.hmreader;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alnedex.hmreader.app.service.PlayerService;
import com.alnedex.hmreader.common.base.HMApp;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The audio book b1001 (two recorded chapters reading text chapters 1-2 and 3-4) through PlayerService,
 * AudioPlayer over MediaPlayer and the player panel AudioPlayerView.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class AudioBookTest {

    /** The last MediaPlayer the app made. */
    MediaPlayer player;

    @Before
    public void audioPlays() {
        // Robolectric's MediaPlayer plays no stream: each data source is taken as a 150 s track, ready at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(150_000, 0));
        // player ends up as the MediaPlayer made last, the one whose position the seek test reads.
        ShadowMediaPlayer.setCreateListener((created, shadow) -> player = created);
    }

    /** Playback stops with the test: the players' timer threads would otherwise go on into the next test. */
    @After
    public void stopPlayback() {
        ListenTest.stopListening();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The lyric line the panel shows lit. */
    static String litLine(Activity reader) {
        ListView list = reader.findViewById(R.id.list);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView line = list.getChildAt(i).findViewById(R.id.lyric_line);
            // The lit line is the one drawn in opaque white. Only rows on screen are searched, and
            // null means none is lit.
            if (line.getCurrentTextColor() == 0xFFFFFFFF) {
                return line.getText().toString();
            }
        }
        return null;
    }

    static void acceptCellularPrompt() {
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertNotNull("cellular prompt", prompt);
        assertTrue(prompt.isShowing());
        // The dialog comes from the com.iflytek.lab library, hence its R; the right button accepts
        // the prompt.
        prompt.findViewById(com.iflytek.lab.R.id.alert_right).performClick();
        AppLauncher.settle();
    }

    @Test
    public void listenPlaysTheAudioChapterWithLyricsInSync() {
        Activity reader = ListenTest.listen("b1001");
        // Without Wi-Fi, listening first asks about the mobile network, and playback waits for the
        // answer.
        acceptCellularPrompt();

        PlayerService service = HMApp.getPlayerService();
        assertEquals(1, service.getPlayerState());
        assertTrue(service.isPlaying());
        assertEquals("第一集 山路", PlayerService.getCurrentAudioChapter().getName());
        // The 150 s track from the media info provider shows as 2 min 30 s.
        assertEquals("02:30", text(reader, R.id.duration));
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("山间来信", shadowOf(notification).getContentTitle().toString());
        assertEquals("第一集 山路", shadowOf(notification).getContentText().toString());

        // The lyrics are the text chapters the recording reads, lit where the recording is.
        assertEquals(View.VISIBLE, reader.findViewById(R.id.list).getVisibility());
        assertEquals("第一章 清晨的邮包", text(reader, R.id.subtitle));
        // The waits add up to 10 s, 50 s and 120 s into the 150 s recording.
        ListenTest.speakFor(Duration.ofSeconds(10));
        String early = litLine(reader);
        assertNotNull("a lit lyric line", early);
        ListenTest.speakFor(Duration.ofSeconds(40));
        String later = litLine(reader);
        assertNotNull("a lit lyric line", later);
        assertNotEquals(early, later);
        // The last line too, in its time at the end of the recording.
        ListenTest.speakFor(Duration.ofSeconds(70));
        String last = litLine(reader);
        assertTrue(last, last != null && last.startsWith("念到最后一句"));
    }

    @Test
    public void seekBarMovesTheTrack() {
        // On Wi-Fi no cellular prompt comes, so none is accepted.
        ListenTest.useWifi();
        Activity reader = ListenTest.listen("b1001");
        ListenTest.speakFor(Duration.ofSeconds(10));
        SeekBar bar = reader.findViewById(R.id.progress);

        // setProgress alone does not seek, so the release that the listener handles in
        // onStopTrackingTouch is sent by hand.
        bar.setProgress(50);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        // Runs what the seek posted on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        // 50% of the 150 000 ms track is 75 000 ms; 2 s of slack covers playback between the seek
        // and the read.
        assertTrue(String.valueOf(player.getCurrentPosition()), Math.abs(player.getCurrentPosition() - 75_000) < 2000);

        // The end of the bar lands 3 s before the end of the track.
        bar.setProgress(100);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        shadowOf(Looper.getMainLooper()).idle();
        // 100% would be 150 000 ms, but the end of the bar maps to 147 000 ms.
        assertTrue(String.valueOf(player.getCurrentPosition()), Math.abs(player.getCurrentPosition() - 147_000) < 2000);
        // Seeking to the end does not stop playback.
        assertTrue(HMApp.getPlayerService().isPlaying());
    }

    @Test
    public void nextAudioChapterOverMobileNetworkAsksFirst() {
        Activity reader = ListenTest.listen("b1001");
        acceptCellularPrompt();

        reader.findViewById(R.id.next_chapter).performClick();
        AppLauncher.settle();
        // The next chapter over mobile data waits for the prompt before playing.
        assertFalse(HMApp.getPlayerService().isPlaying());
        acceptCellularPrompt();
        assertTrue(HMApp.getPlayerService().isPlaying());
        assertEquals("第二集 回信", PlayerService.getCurrentAudioChapter().getName());
    }

    @Test
    public void afterTheLastAudioChapterTheBookIsOver() {
        ListenTest.useWifi();
        Activity reader = ListenTest.listen("b1001");
        reader.findViewById(R.id.next_chapter).performClick();
        AppLauncher.settle();
        assertEquals("第二集 回信", PlayerService.getCurrentAudioChapter().getName());

        // The recording reads the book to its last text chapter: nothing is left to hand over to TTS.
        ListenTest.speakFor(Duration.ofSeconds(160));
        assertFalse(HMApp.getPlayerService().isPlaying());
        Dialog over = ShadowDialog.getLatestDialog();
        assertTrue(over.isShowing());
        // The message view belongs to the library's dialog layout, hence its R.
        assertEquals(reader.getString(R.string.book_audio_is_over),
                ((TextView) over.findViewById(com.iflytek.lab.R.id.alert_message)).getText().toString());
    }
}
