/*
 * Tests the voice picker that opens from the player's anchor avatar. Each test uses ListenTest to
 * start book b1002 playing on Wi-Fi, then opens the picker and clicks a voice by name, and checks
 * the player service and the stored TTS parameters afterwards. The static helpers chain together:
 * openPicker returns the dialog, grid lays out its GridView, position finds an adapter index by
 * voice name, and choose clicks that index and settles. names turns every adapter item into a
 * readable label.
 */
package com.alnedex.hmreader;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.alnedex.hmreader.app.book.model.AnchorItems;
import com.alnedex.hmreader.app.player.TtsPlayerParams;
import com.alnedex.hmreader.app.service.PlayerService;
import com.alnedex.hmreader.common.base.HMApp;
import com.alnedex.hmreader.common.storage.ChapterFileStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The voice picker opened from the player's anchor avatar (AnchorSelector over AnchorGridAdapter), the
 * voices of the server's virtual anchors, and an offline voice downloaded through DownloadTaskManager.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class VoicesTest {

    /** Playback stops with the test: the players' timer threads would otherwise go on into the next test. */
    @After
    public void stopPlayback() {
        ListenTest.stopListening();
    }

    static Dialog openPicker(Activity reader) {
        // Settling after the click lets the dialog be created, so getLatestDialog returns the
        // picker and not an earlier dialog.
        reader.findViewById(R.id.anchor_avatar).performClick();
        AppLauncher.settle();
        Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue(picker.isShowing());
        return picker;
    }

    static GridView grid(Dialog picker) {
        GridView grid = picker.findViewById(R.id.anchor_selector_grid);
        // The values 1080 by 1920 are the @Config screen of 360x640dp at xxhdpi (360×3 and 640×3).
        // Measuring and laying out gives the grid a real size before its items are clicked.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        grid.layout(0, 0, 1080, 1920);
        return grid;
    }

    static List<String> names(GridView grid) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Each cell is built from the adapter with a null convertView, not read from the
            // grid's children, so every item is covered even if it is not laid out on screen.
            View cell = grid.getAdapter().getView(i, null, grid);
            String name = ((TextView) cell.findViewById(R.id.name)).getText().toString();
            View offline = cell.findViewById(R.id.offline_tag);
            // A cell named A whose offline tag is visible and reads T becomes "A(T)". A cell with
            // a hidden tag gives just A.
            names.add(offline.getVisibility() == View.VISIBLE ? name + "(" + ((TextView) offline).getText() + ")" : name);
        }
        return names;
    }

    static int position(GridView grid, String voiceName) {
        // The search starts at index 1, so item 0 is never cast to AnchorItems.VoiceConfig or
        // matched. An unknown name fails the test.
        for (int i = 1; i < grid.getAdapter().getCount(); i++) {
            if (voiceName.equals(((AnchorItems.VoiceConfig) grid.getAdapter().getItem(i)).voice.voiceName)) {
                return i;
            }
        }
        throw new AssertionError("no voice " + voiceName);
    }

    static void choose(GridView grid, String voiceName) {
        int i = position(grid, voiceName);
        // The freshly built cell is passed as the clicked view, and i serves as both position and
        // id. Settling then runs the dismissal and the voice switch that the click queues.
        grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
        AppLauncher.settle();
    }

    @Test
    public void pickerListsTheVoicesAndChoosingOneReadsOnWithIt() {
        ListenTest.useWifi();
        Activity reader = ListenTest.listen("b1002");
        Dialog picker = openPicker(reader);
        GridView grid = grid(picker);

        choose(grid, "xiaoyan");
        PlayerService service = HMApp.getPlayerService();
        assertFalse(picker.isShowing());
        assertEquals("xiaoyan", service.getVoiceConfig().voice.voiceName);
        // The choice must reach both the live service and the parameters that TtsPlayerParams.load
        // reads back.
        assertEquals("xiaoyan", TtsPlayerParams.load(null).anchorIdentifier);
        assertTrue(service.isPlaying());
    }

    @Test
    public void offlineVoiceIsDownloadedThenChosen() {
        ListenTest.useWifi();
        Activity reader = ListenTest.listen("b1002");
        GridView grid = grid(openPicker(reader));

        choose(grid, "xiaofeng_local");
        // The second settle runs work queued during the first one before the downloaded file and
        // the choice are checked.
        AppLauncher.settle();
        File voice = new File(ChapterFileStore.getInstance().getVoiceDir(), "xiaofeng_local.jet");
        assertTrue(voice.isFile() && voice.length() > 0);
        PlayerService service = HMApp.getPlayerService();
        assertEquals("xiaofeng_local", service.getVoiceConfig().voice.voiceName);
        // Choosing the downloaded voice switches the stored engine type to "local".
        assertEquals("local", TtsPlayerParams.load(null).engineType);
        assertTrue(service.isPlaying());
    }

    @Test
    public void offlineVoiceWithoutNetworkIsNotChosen() {
        ListenTest.useWifi();
        Activity reader = ListenTest.listen("b1002");
        GridView grid = grid(openPicker(reader));
        ConnectivityManager cm = (ConnectivityManager) reader.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network is removed only after the picker is open, so only the click sees the device
        // as offline.
        shadowOf(cm).setActiveNetworkInfo(null);

        int i = position(grid, "xiaofeng_local");
        grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
        // Only the main looper is idled here, and the message is then looked for anywhere in the
        // window's view tree.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AppLauncher.describe(reader.getWindow().getDecorView(), "").contains("主播加载失败，请稍后重试"));
        // The voice stays xiaofeng, the one in use before the click, and no voice file is written.
        assertEquals("xiaofeng", HMApp.getPlayerService().getVoiceConfig().voice.voiceName);
        assertFalse(new File(ChapterFileStore.getInstance().getVoiceDir(), "xiaofeng_local.jet").exists());
    }
}
