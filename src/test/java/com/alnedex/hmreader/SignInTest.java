package com.alnedex.hmreader;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.common.JSInterface;
import com.alnedex.hmreader.common.base.MainActivity_;
import com.alnedex.hmreader.common.cache.BookManager;
import com.alnedex.hmreader.common.dialog.ActivityDialog;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The sign-in banner on the shelf (SignInCallback, SignInListener) and the campaign popup (ActivityDialog with
 * ActivityInfoHandler).
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    /**
     * Starts the app with the server answering once the home screen is shown, as it is on a device, where the
     * start runs in one go: under Robolectric the looper runs between the steps of the start, and a quick answer
     * would come before the shelf is on the screen (the campaign is shown only on a visible shelf).
     */
    static Activity startShelf() {
        // The server answers only once this lock is released, after setup has shown the shelf. The
        // settle then lets those answers land on a visible shelf.
        Activity home;
        synchronized (TestHMApp.server) {
            home = Robolectric.buildActivity(MainActivity_.class).setup().get();
        }
        AppLauncher.settle();
        return home;
    }

    /** The book coupons the server's data gives for a sign-in or a campaign. */
    private static String reward(String kind) throws IOException {
        // The path is relative to the working directory. The reward is read from the same data the
        // server serves, so the test follows any change to it.
        String site = new String(Files.readAllBytes(Paths.get("stubs/server/data/site.json")), StandardCharsets.UTF_8);
        return JsonParser.parseString(site).getAsJsonObject().getAsJsonObject("rewards").get(kind).getAsString();
    }

    @Test
    public void campaignPopupTakesPartAndShowsTheReward() throws IOException {
        startShelf();
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue("the campaign pops up on the shelf", popup instanceof ActivityDialog);
        assertTrue(popup.isShowing());

        // Tapping the image takes part in the campaign; the popup closes and a reward dialog
        // follows.
        popup.findViewById(R.id.activity_image).performClick();
        AppLauncher.settle();

        assertFalse(popup.isShowing());
        Dialog reward = ShadowDialog.getLatestDialog();
        assertTrue(reward.isShowing());
        assertEquals(reward("campaign"), ((TextView) reward.findViewById(R.id.result_text)).getText().toString());
    }

    @Test
    public void campaignCloseButtonOnlyCloses() {
        startShelf();
        Dialog popup = ShadowDialog.getLatestDialog();

        popup.findViewById(R.id.activity_close).performClick();
        AppLauncher.settle();

        assertFalse(popup.isShowing());
        // The same latest dialog means no reward dialog was opened.
        assertSame("no reward", popup, ShadowDialog.getLatestDialog());
    }

    @Test
    public void loggedInUserSignsInFromTheBannerOnceADay() throws IOException {
        Activity home = startShelf();
        ShadowDialog.getLatestDialog().dismiss();
        View banner = home.findViewById(R.id.sign_in_layout);
        Button signIn = home.findViewById(R.id.btn_sign_in);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals("签到领书券", ((TextView) home.findViewById(R.id.sign_in_tv)).getText().toString());
        // Logs in through the same bridge a web page calls, with the user id in JSON.
        new JSInterface(home, null).loginSuccess("{\"userId\":\"u42\"}");
        AppLauncher.settle();

        signIn.performClick();
        AppLauncher.settle();

        Dialog reward = ShadowDialog.getLatestDialog();
        assertTrue(reward.isShowing());
        assertEquals(reward("signIn"), ((TextView) reward.findViewById(R.id.result_text)).getText().toString());
        assertEquals("签到成功，获得" + reward("signIn") + "书券", ((TextView) home.findViewById(R.id.sign_in_tv)).getText().toString());
        assertEquals("已签到", signIn.getText().toString());
        assertFalse(signIn.isEnabled());
        // The button's text area, its height minus the top and bottom compound padding, must hold
        // the whole text layout so the label is not clipped.
        assertTrue("the word shows whole", signIn.getHeight() - signIn.getCompoundPaddingTop() - signIn.getCompoundPaddingBottom() >= signIn.getLayout().getHeight());
        // Closing the reward reloads the campaign, which the shelf does not pop up a second time.
        reward.findViewById(R.id.result_image).performClick();
        AppLauncher.settle();
        assertFalse(reward.isShowing());
        // The same latest dialog means the reloaded campaign did not pop up again.
        assertSame(reward, ShadowDialog.getLatestDialog());

        // Back on the shelf from another tab, the server says today is signed: no banner.
        ViewGroup tabs = home.findViewById(R.id.tabLayout);
        // Leaving the shelf for tab 1 and coming back makes the shelf ask the server for today's
        // sign-in state.
        tabs.getChildAt(1).performClick();
        AppLauncher.settle();
        tabs.getChildAt(0).performClick();
        AppLauncher.settle();
        assertEquals(View.GONE, home.findViewById(R.id.sign_in_layout).getVisibility());
    }

    @Test
    public void bannerStaysWhileTheShelfsBooksAreCheckedAndTheirUpdatesShow() {
        Book kept = new Book();
        kept.setBookId("b1002");
        kept.setName("星河旅人");
        kept.setVisibility(true);
        BookManager.getInstance().saveBook(kept);
        // The first start reports the book read long ago, before its latest chapters; the second start's
        // update check marks it (kept unmarked again in between).
        startShelf().finish();
        // Saving the unmarked book again clears the mark the first start gave it, so only the
        // second start's check can set it.
        BookManager.getInstance().saveBook(kept);

        Activity home = startShelf();
        ShadowDialog.getLatestDialog().dismiss();

        assertEquals(View.VISIBLE, home.findViewById(R.id.sign_in_layout).getVisibility());
        GridView grid = home.findViewById(R.id.book_grid);
        for (int i = 0; i < grid.getChildCount(); i++) {
            View cell = grid.getChildAt(i);
            if ("星河旅人".equals(((TextView) cell.findViewById(R.id.book_name)).getText().toString())) {
                assertEquals(View.VISIBLE, cell.findViewById(R.id.update_tag).getVisibility());
                return;
            }
        }
        // Reached only when no cell shows the kept book.
        throw new AssertionError("the kept book is on the shelf");
    }

    @Test
    public void signInWithoutLoginDoesNothing() {
        Activity home = startShelf();
        ShadowDialog.getLatestDialog().dismiss();
        Dialog before = ShadowDialog.getLatestDialog();
        Button signIn = home.findViewById(R.id.btn_sign_in);

        signIn.performClick();
        AppLauncher.settle();

        assertSame(before, ShadowDialog.getLatestDialog());
        assertTrue(signIn.isEnabled());
        assertEquals("签到领书券", ((TextView) home.findViewById(R.id.sign_in_tv)).getText().toString());
    }
}
