/*
 * These Robolectric tests edit the shelf screen and check the grid's cells, the delete bar and tab
 * bar visibility, the local BookManager store and the server's shelf read through
 * TestHMApp.server. The helpers share the home and grid fields, so a test must set them up,
 * usually with startWithTheServersShelf, before it calls name, longPress, deleteBar or click.
 * After simulated taps the tests call AppLauncher.settle before they check anything. Two tests set
 * up their own shelf instead: the empty-shelf test and the legacy-database test.
 */
package com.alnedex.hmreader;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import com.alnedex.hmreader.app.bookshelf.model.BookShelfModel;
import com.alnedex.hmreader.common.base.MainActivity_;
import com.alnedex.hmreader.common.cache.BookManager;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Editing the shelf. A long press enters the edit mode with the pressed book selected; cells toggle, select
 * all, cancel; delete asks first and then removes the books here and from the server's shelf. The shelf's book
 * is the one the server's shelf holds (b1001, 山间来信), brought in by the shelf's sync at start.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class ShelfEditTest {

    /**
     * The activity under test, reassigned by each start, including the restarts in the off-sale
     * test.
     */
    private Activity home;
    /**
     * The shelf grid of home: the books come first and a placeholder cell comes last, so a shelf
     * of n books gives the adapter n + 1 items.
     */
    private GridView grid;

    /**
     * Starts the shelf and checks the state that most tests build on: the one synced book is at
     * position 0, and the count is 2 with the placeholder.
     */
    private void startWithTheServersShelf() {
        home = SignInTest.startShelf();
        // The campaign popup of the shelf is not the subject here.
        Dialog popup = ShadowDialog.getLatestDialog();
        // A popup may not show, so it is dismissed only when there is one.
        if (popup != null) {
            popup.dismiss();
        }
        grid = home.findViewById(R.id.book_grid);
        assertEquals("山间来信", name(0));
        assertEquals("the book and the placeholder", 2, grid.getAdapter().getCount());
    }

    /**
     * getChildAt indexes the cells laid out on screen, so a position maps to a cell only while
     * every cell is visible, as it is on this small shelf.
     */
    private String name(int position) {
        return ((TextView) grid.getChildAt(position).findViewById(R.id.book_name)).getText().toString();
    }

    private void longPress(int position) {
        // Calls the grid's long-click listener directly rather than simulating a touch, and passes
        // the position again as the row id.
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(position), position, position);
        AppLauncher.settle();
    }

    /**
     * The label carries the count of selected books, for example "删除(1)" with one book checked.
     */
    private String deleteBar() {
        return ((TextView) home.findViewById(R.id.deleteBookBtn)).getText().toString();
    }

    private void click(int id) {
        home.findViewById(id).performClick();
        AppLauncher.settle();
    }

    @Test
    public void longPressedBookIsDeletedHereAndFromTheServersShelf() {
        startWithTheServersShelf();
        assertTrue(TestHMApp.server.getShelf().contains("b1001"));

        longPress(0);

        assertEquals(View.VISIBLE, home.findViewById(R.id.delete_layout).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.tabLayout).getVisibility());
        assertEquals("删除(1)", deleteBar());
        CheckBox box = grid.getChildAt(0).findViewById(R.id.delete_select);
        assertEquals(View.VISIBLE, box.getVisibility());
        assertTrue(box.isChecked());

        // In this confirmation dialog alert_left confirms the deletion, while alert_right cancels
        // it, as cancellingKeepsTheShelf shows.
        click(R.id.delete_layout);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("确定从书架删除所选的书吗？", ((TextView) confirm.findViewById(R.id.alert_message)).getText().toString());
        confirm.findViewById(R.id.alert_left).performClick();
        AppLauncher.settle();

        // After the confirmation the count falls from 2 to 1, and the book is gone from the local
        // store and from the server's shelf.
        assertEquals("only the placeholder left", 1, grid.getAdapter().getCount());
        assertFalse(BookManager.getInstance().hasBook("b1001"));
        assertFalse(TestHMApp.server.getShelf().contains("b1001"));
        assertEquals(View.GONE, home.findViewById(R.id.delete_layout).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.tabLayout).getVisibility());
    }

    @Test
    public void deleteTheServerCannotTakeTellsWhy() {
        startWithTheServersShelf();
        longPress(0);
        click(R.id.delete_layout);
        // The server stops after the dialog opens but before the confirmation, so the deletion is
        // attempted with nothing listening, and the toast must carry the library's network-error
        // text.
        TestHMApp.server.stop();
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_left).performClick();
        AppLauncher.settle();

        assertEquals(home.getString(com.iflytek.lab.R.string.request_network_err), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tappingCellsTogglesTheSelectionAndNothingSelectedAsksNothing() {
        startWithTheServersShelf();
        longPress(0);

        // A tap on the selected cell clears it, taking the count from 1 to 0; with nothing
        // selected, the delete bar opens no dialog, so the latest dialog stays the same object.
        grid.getChildAt(0).performClick();
        AppLauncher.settle();
        assertEquals("删除(0)", deleteBar());
        Dialog before = ShadowDialog.getLatestDialog();
        click(R.id.delete_layout);
        assertSame("no confirmation for nothing", before, ShadowDialog.getLatestDialog());

        grid.getChildAt(0).performClick();
        AppLauncher.settle();
        assertEquals("删除(1)", deleteBar());
    }

    @Test
    public void selectAllCountsTheBooksButNotThePlaceholder() {
        startWithTheServersShelf();
        longPress(0);
        // Clearing the selection first means select all is shown to go from 0 to 1: it counts the
        // one book and not the placeholder.
        grid.getChildAt(0).performClick();
        AppLauncher.settle();

        click(R.id.select_all);

        assertEquals("删除(1)", deleteBar());
        assertTrue(((CheckBox) grid.getChildAt(0).findViewById(R.id.delete_select)).isChecked());
    }

    @Test
    public void cancellingKeepsTheShelf() {
        startWithTheServersShelf();
        longPress(0);
        click(R.id.delete_layout);

        // The second round below leaves edit mode through the cancel button instead of this
        // dialog, and both rounds must hide the check boxes and keep both cells.
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_right).performClick();
        AppLauncher.settle();

        assertEquals(View.GONE, home.findViewById(R.id.delete_layout).getVisibility());
        assertEquals("山间来信", name(0));
        assertTrue(BookManager.getInstance().hasBook("b1001"));
        assertTrue(TestHMApp.server.getShelf().contains("b1001"));

        longPress(0);
        click(R.id.cancel);
        assertEquals(View.GONE, home.findViewById(R.id.delete_layout).getVisibility());
        assertEquals(View.GONE, grid.getChildAt(0).findViewById(R.id.delete_select).getVisibility());
        assertEquals(2, grid.getAdapter().getCount());
    }

    @Test
    public void longPressOnThePlaceholderStartsNoEditing() {
        startWithTheServersShelf();

        // Position 1 is the placeholder, since the shelf holds one book.
        longPress(1);

        assertEquals(View.GONE, home.findViewById(R.id.delete_layout).getVisibility());
    }

    @Test
    public void tappingThePlaceholderStoresNoBook() {
        startWithTheServersShelf();

        // The check after the tap looks the store up by an empty id.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        AppLauncher.settle();

        assertNull(BookManager.getInstance().findBook(""));
    }

    @Test
    public void emptyShelfShowsThePlaceholderWithoutTags() throws InterruptedException {
        // Everything that must see the shelf before the sync's answer runs inside this block;
        // settle is called only after the lock is released.
        synchronized (TestHMApp.server) {
            // Before the server answers, the local shelf is empty; it is loaded in the background.
            home = Robolectric.buildActivity(MainActivity_.class).setup().get();
            grid = home.findViewById(R.id.book_grid);
            // Polls up to 40 times, each time advancing the main looper by 100 ms of fake time and
            // sleeping 25 ms of real time, so the background load can post the adapter; that is at
            // most 4 s of looper time.
            for (int i = 0; i < 40 && grid.getAdapter() == null; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(25);
            }
            assertEquals(1, grid.getAdapter().getCount());
            View placeholder = grid.getChildAt(0);
            assertEquals("", ((TextView) placeholder.findViewById(R.id.book_name)).getText().toString());
            assertEquals(View.GONE, placeholder.findViewById(R.id.off_shelf_tag).getVisibility());
            assertEquals(View.GONE, placeholder.findViewById(R.id.delete_select).getVisibility());
        }
        AppLauncher.settle();
    }

    @Test
    public void bookOffSaleRemovedFromTheShelfStaysRemovedAfterARestart() {
        // Taken off sale before the start, so the synced book's cell shows the off-shelf tag.
        TestHMApp.server.takeOffSale("b1001");
        startWithTheServersShelf();
        assertEquals(View.VISIBLE, grid.getChildAt(0).findViewById(R.id.off_shelf_tag).getVisibility());
        // A start's progress push reports the kept book; the server keeps a book off sale off its shelf.
        new BookShelfModel().syncReadProgress(null);
        AppLauncher.settle();
        assertFalse(TestHMApp.server.getShelf().contains("b1001"));

        // Tapping the off-sale book opens a dialog in which alert_right removes the book, leaving
        // only the placeholder.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        AppLauncher.settle();
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_right).performClick();
        AppLauncher.settle();
        assertEquals("only the placeholder left", 1, grid.getAdapter().getCount());

        // Two restarts, each finishing the activity and starting a fresh shelf, check that the
        // removal holds past more than one sync.
        for (int start = 0; start < 2; start++) {
            home.finish();
            home = SignInTest.startShelf();
            grid = home.findViewById(R.id.book_grid);
            assertEquals("the shelf's sync brought nothing back", 1, grid.getAdapter().getCount());
        }
    }

    @Test
    public void legacyBookTheServerNoLongerHasIsOfferedForRemoval() {
        // A shelf kept by the app's older version, imported by the shelf's sync at start.
        SQLiteDatabase legacy = RuntimeEnvironment.getApplication().openOrCreateDatabase("iflytek.db", Context.MODE_PRIVATE, null);
        legacy.execSQL("CREATE TABLE GuGuBook (contentid TEXT, contentname TEXT, coverurl TEXT, readtype TEXT, shelfshow INTEGER)");
        legacy.execSQL("INSERT INTO GuGuBook VALUES (?, ?, ?, ?, ?)", new Object[]{"999", "旧书", "", "1", 1});
        legacy.close();
        home = SignInTest.startShelf();
        // No null check here, so this test needs the start to show a dialog.
        ShadowDialog.getLatestDialog().dismiss();
        grid = home.findViewById(R.id.book_grid);
        // The test finds the legacy book by its name rather than assuming a position; -1 stays if
        // no cell has that name.
        int position = -1;
        for (int i = 0; i < grid.getChildCount(); i++) {
            if ("旧书".equals(name(i))) {
                position = i;
            }
        }
        assertTrue("the legacy book is on the shelf", position >= 0);

        grid.performItemClick(grid.getChildAt(position), position, position);
        AppLauncher.settle();

        // The tap opens the off-shelf dialog instead of the book, and alert_right takes the
        // removal.
        Dialog offShelf = ShadowDialog.getLatestDialog();
        assertEquals("这本书已下架，是否从书架移除？", ((TextView) offShelf.findViewById(R.id.alert_message)).getText().toString());
        offShelf.findViewById(R.id.alert_right).performClick();
        AppLauncher.settle();

        // Checks the store under jz_999 and then every cell of the grid for the name.
        assertFalse(BookManager.getInstance().hasBook("jz_999"));
        for (int i = 0; i < grid.getChildCount(); i++) {
            assertFalse("旧书".equals(name(i)));
        }
    }
}
