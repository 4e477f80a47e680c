/*
 * Drives the purchase flow for BOOK through the real screens under Robolectric. A test reaches a
 * paid chapter through the catalog (readChapter) or by turning pages (turnTo), takes the buy sheet
 * the reader started for a result (sheetOf), opens it with AppLauncher and hands its result back
 * with deliver, as the system would. The balance is set on TestHMApp.server before the sheet
 * opens, and purchases and what is left are read from it afterwards; at the promotion price of 8 a
 * balance of 20 leaves 12. notices and pageTexts capture what a screen shows as notices and what
 * the current page draws. until and turnTo repeat frames or page turns a fixed number of times,
 * and the caller's assertions decide success.
 */
package com.alnedex.hmreader;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.app.book.controller.BookReadActivity2_;
import com.alnedex.hmreader.app.book.controller.BuyActivity_;
import com.alnedex.hmreader.app.book.controller.RechargeActivity;
import com.alnedex.hmreader.app.book.controller.TextBooksRecommendedWebViewActivity_;
import com.alnedex.hmreader.common.cache.BookManager;
import com.alnedex.hmreader.common.playback.ChapterPurchaseManager;
import com.alnedex.hmreader.common.util.PageLayout;
import com.alnedex.hmreader.common.util.UserSession;
import com.alnedex.hmreader.common.widget.BookView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Buying chapters of b1002 (chapters 3..5 paid, 10 coins, 8 on promotion). Opening a paid chapter in
 * the reader, from the catalog or by turning pages (its page draws the pay prompt), brings up the buy
 * sheet (one chapter, the rest of the book, auto-buy); a short balance leads to the recharge page, and
 * the recharge prompt leads back to the sheet. What the sheets show is checked against the server's
 * balance and its record of chapters bought.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class ChapterPurchaseTest {

    /**
     * The single book every test buys from; readChapter and all the server checks use it.
     */
    static final String BOOK = "b1002";

    /**
     * Runs before each test, so each starts with storage granted and no user in UserSession.
     */
    @Before
    public void storageAllowed() {
        // The reader asks for storage at start; the user has allowed it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A new process knows no user yet (static fields outlive a test under Robolectric).
        UserSession.user = null;
    }

    /** Keeps the notices (TopNotifyView) that a screen shows over its content. */
    static List<String> notices(Activity activity) {
        // Only TextView children added to android.R.id.content after this call are recorded; the
        // listener set here replaces any earlier one on that view.
        final List<String> shown = new ArrayList<>();
        ((ViewGroup) activity.findViewById(android.R.id.content)).setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                if (child instanceof TextView) {
                    shown.add(((TextView) child).getText().toString());
                }
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
            }
        });
        return shown;
    }

    /** The reader at a chapter of b1002, picked in the catalog. */
    static Activity readChapter(int chapterId) {
        // Catalog rows count from 0, so chapter 3 is tapped as row 2.
        Activity reader = CatalogAndBookmarkTest.openReader(BOOK);
        Activity catalog = CatalogAndBookmarkTest.openCatalog(reader);
        return CatalogAndBookmarkTest.tapRow(catalog, CatalogAndBookmarkTest.catalogList(catalog), chapterId - 1);
    }

    /** The buy sheet that the reader started for a result. */
    static IntentForResult sheetOf(Activity reader) {
        // Takes the next activity started for a result off the shadow's queue and fails unless it
        // is BuyActivity_.
        IntentForResult sheet = shadowOf(reader).getNextStartedActivityForResult();
        assertEquals(BuyActivity_.class.getName(), sheet.intent.getComponent().getClassName());
        return sheet;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String content(Activity reader) {
        // While the chapter is locked the tests expect this to be the empty string.
        return ((BookView) reader.findViewById(R.id.bookView)).getCurrentChapter().content();
    }

    /** Turns pages forward until the reader is at a chapter. */
    static void turnTo(Activity reader, int chapterId) {
        // At most 20 turns; if the chapter is not reached the assertEquals below fails with the
        // chapter actually shown.
        for (int i = 0; i < 20 && ReaderTest.chapterId(reader) != chapterId; i++) {
            ReaderTest.nextPage(reader);
        }
        assertEquals(chapterId, ReaderTest.chapterId(reader));
    }

    /** Lets the reader run until a condition holds (background work comes in turns), at most some 20 s. */
    static void until(Activity reader, java.util.concurrent.Callable<Boolean> condition) throws Exception {
        // At most 16 rounds of ReaderTest.frames; the condition is checked before each round, so
        // one already true costs no frames, and a condition never met ends the loop silently for
        // the caller to assert.
        for (int i = 0; i < 16 && !condition.call(); i++) {
            ReaderTest.frames(reader);
        }
    }

    /** The texts that the reader's current page draws, as the book view has PageLayout draw it. */
    static List<String> pageTexts(Activity reader) {
        BookView view = reader.findViewById(R.id.bookView);
        final List<String> drawn = new ArrayList<>();
        // Only the drawText(String, float, float, Paint) overload is captured; everything else
        // goes to a bitmap the size of the view.
        Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.RGB_565)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                drawn.add(text);
            }
        };
        // The page is drawn through PageLayout directly, with the view's book and current page,
        // rather than through the view's own drawing.
        PageLayout.getInstance().drawPage(view.getBook(), view.getCurrentPage(), canvas, Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565), null);
        return drawn;
    }

    /** A tap on the buy button of the pay prompt (200dp by 44dp, 20dp under the middle of the screen). */
    static void tapBuyButton(Activity reader) {
        View page = reader.findViewById(R.id.bookView);
        DisplayMetrics screen = page.getResources().getDisplayMetrics();
        // At w360dp and xxhdpi (density 3) the width is 1080 px, so x is 540.
        float x = screen.widthPixels / 2f;
        // The button spans 20dp to 64dp below the middle (20 + 44), so 42dp is its centre: 42 × 3
        // = 126 px below the middle of the screen.
        float y = screen.heightPixels / 2f + 42 * screen.density;
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart make a tap; meta state 0 means no
        // modifier keys.
        page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        ReaderTest.frames(reader);
    }

    /** Hands a finished screen's result to the screen that started it for a result, as the system does. */
    static void deliver(Activity starter, IntentForResult started, Activity finished) {
        // The finished screen must have called finish; receiveResult is given the original intent
        // so the starter gets the request code it used, along with the result code and data.
        assertTrue(finished.isFinishing());
        shadowOf(starter).receiveResult(started.intent, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        AppLauncher.settle();
    }

    @Test
    public void buyingAChapterUnlocksItInTheReader() {
        // 20 covers the promotion price of 8, so the sheet offers to buy and 12 is left
        // afterwards.
        TestHMApp.server.setBalance(20);
        Activity reader = readChapter(3);
        // The locked chapter has no text until it is bought.
        assertEquals("", content(reader));
        IntentForResult sheet = sheetOf(reader);
        Activity buy = AppLauncher.open(sheet.intent);
        assertEquals("8.00元", text(buy, R.id.original_price));
        assertEquals("余额：20.00元", text(buy, R.id.balance_text));
        assertEquals("购买", text(buy, R.id.btn_confirm));

        buy.findViewById(R.id.btn_confirm).performClick();
        AppLauncher.settle();
        assertTrue(TestHMApp.server.isBought(BOOK, 3));
        assertEquals(12, TestHMApp.server.getBalance());
        // The text is expected only after the sheet's result has been handed back to the reader.
        deliver(reader, sheet, buy);
        assertTrue(content(reader), content(reader).startsWith("为了让他不那么孤独"));
    }

    @Test
    public void aPaidChapterReachedByTurningPagesPromptsUntilItIsBought() throws Exception {
        final Activity reader = CatalogAndBookmarkTest.openReader(BOOK);
        turnTo(reader, 3);
        TextChapter locked = ((BookView) reader.findViewById(R.id.bookView)).getCurrentChapter();
        assertEquals("10", locked.getPrice());
        assertEquals("8", locked.getPromotionPrice());
        // The locked page draws just the pay prompt line and the button label, none of the
        // chapter's text.
        assertEquals("[本章为付费章节，购买后即可阅读, 购买本章]", pageTexts(reader).toString());
        // The sheet comes up on arrival; with no balance it offers the recharge.
        until(reader, () -> shadowOf(reader).peekNextStartedActivityForResult() != null);
        IntentForResult sheet = sheetOf(reader);
        final Activity unpaid = AppLauncher.open(sheet.intent);
        // The balance was never set in this test, and the confirm button offers a recharge instead
        // of a purchase.
        assertEquals("余额不足，去充值", text(unpaid, R.id.btn_confirm));
        unpaid.findViewById(R.id.btn_confirm).performClick();
        until(reader, () -> shadowOf(unpaid).peekNextStartedActivityForResult() != null);
        IntentForResult recharge = shadowOf(unpaid).getNextStartedActivityForResult();
        // The recharge is a page opened with a "url" extra that contains the recharge path.
        assertTrue(recharge.intent.getStringExtra("url"), recharge.intent.getStringExtra("url").contains("/pages/mine/recharge.html"));
        // A cancelled recharge, then the sheet's cancel button: the chapter stays unbought and the
        // page still draws the prompt.
        shadowOf(unpaid).receiveResult(recharge.intent, Activity.RESULT_CANCELED, null);
        unpaid.findViewById(R.id.btn_cancel).performClick();
        deliver(reader, sheet, unpaid);
        assertFalse(TestHMApp.server.isBought(BOOK, 3));
        assertEquals("[本章为付费章节，购买后即可阅读, 购买本章]", pageTexts(reader).toString());

        // The prompt's button brings the sheet back; bought from it, the chapter shows its text.
        TestHMApp.server.setBalance(20);
        // The balance was raised before the tap, so the reopened sheet shows 20 and offers to buy.
        tapBuyButton(reader);
        until(reader, () -> shadowOf(reader).peekNextStartedActivityForResult() != null);
        sheet = sheetOf(reader);
        final Activity buy = AppLauncher.open(sheet.intent);
        assertEquals("余额：20.00元", text(buy, R.id.balance_text));
        // The sheet opens with auto-buy checked; the page turn to chapter 4 below relies on it.
        assertTrue(((android.widget.CheckBox) buy.findViewById(R.id.auto_buy)).isChecked());
        buy.findViewById(R.id.btn_confirm).performClick();
        // The order completes over several frames, so the test waits for the sheet to finish
        // rather than settling once.
        until(reader, buy::isFinishing);
        assertTrue(TestHMApp.server.isBought(BOOK, 3));
        assertEquals(12, TestHMApp.server.getBalance());
        deliver(reader, sheet, buy);
        until(reader, () -> content(reader).startsWith("为了让他不那么孤独"));
        assertTrue(content(reader), content(reader).startsWith("为了让他不那么孤独"));

        // With auto-buy on, the next paid chapter is bought as the reader preloads it, and a page
        // turn shows it with no sheet.
        while (shadowOf(reader).getNextStartedActivity() != null) {
            // the screens started so far (the sheets among them)
        }
        // The started-activity queue was drained just before, so the check below sees only screens
        // started while turning to chapter 4.
        turnTo(reader, 4);
        until(reader, () -> content(reader).startsWith("第七十天"));
        for (Intent started; (started = shadowOf(reader).getNextStartedActivity()) != null; ) {
            assertNotEquals(BuyActivity_.class.getName(), started.getComponent().getClassName());
        }
        assertTrue(content(reader), content(reader).startsWith("第七十天"));
        assertTrue(TestHMApp.server.isBought(BOOK, 4));
        // 12 left after chapter 3, less 8 for chapter 4, is 4.
        assertEquals(4, TestHMApp.server.getBalance());
    }

    @Test
    public void withoutBalanceTheChapterStaysLockedAndRechargeIsOffered() {
        Activity reader = readChapter(3);
        IntentForResult sheet = sheetOf(reader);
        Activity buy = AppLauncher.open(sheet.intent);
        // With a balance of 0 the confirm button switches to the recharge label.
        assertEquals("余额：0.00元", text(buy, R.id.balance_text));
        assertEquals("余额不足，去充值", text(buy, R.id.btn_confirm));

        buy.findViewById(R.id.btn_confirm).performClick();
        AppLauncher.settle();
        IntentForResult recharge = shadowOf(buy).getNextStartedActivityForResult();
        assertEquals(TextBooksRecommendedWebViewActivity_.class.getName(), recharge.intent.getComponent().getClassName());
        assertTrue(recharge.intent.getStringExtra("url"), recharge.intent.getStringExtra("url").contains("/pages/mine/recharge.html"));
        // A cancelled recharge leaves the sheet open and the chapter unbought.
        shadowOf(buy).receiveResult(recharge.intent, Activity.RESULT_CANCELED, null);
        AppLauncher.settle();
        assertFalse(buy.isFinishing());
        assertFalse(TestHMApp.server.isBought(BOOK, 3));

        buy.findViewById(R.id.btn_cancel).performClick();
        deliver(reader, sheet, buy);
        // The cancel button finishes the sheet with RESULT_CANCELED, and the reader's chapter
        // stays empty.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(buy).getResultCode());
        assertEquals("", content(reader));
        assertFalse(TestHMApp.server.isBought(BOOK, 3));
    }

    @Test
    public void afterARechargeTheSheetGoesOnToBuy() {
        Activity reader = readChapter(3);
        IntentForResult sheet = sheetOf(reader);
        Activity buy = AppLauncher.open(sheet.intent);
        buy.findViewById(R.id.btn_confirm).performClick();
        AppLauncher.settle();
        IntentForResult recharge = shadowOf(buy).getNextStartedActivityForResult();

        // 10 covers the price of 8 and leaves 2.
        TestHMApp.server.setBalance(10); // paid on the recharge page
        shadowOf(buy).receiveResult(recharge.intent, Activity.RESULT_OK, null);
        // Two requests in turn (the balance, then the order).
        for (int i = 0; i < 3 && !TestHMApp.server.isBought(BOOK, 3); i++) {
            AppLauncher.settle();
        }
        assertTrue(TestHMApp.server.isBought(BOOK, 3));
        assertEquals(2, TestHMApp.server.getBalance());
        deliver(reader, sheet, buy);
        // This time the sheet finishes with RESULT_OK after buying on its own.
        assertEquals(Activity.RESULT_OK, shadowOf(buy).getResultCode());
        assertTrue(content(reader), content(reader).startsWith("为了让他不那么孤独"));
    }

    @Test
    public void batchScopeBuysTheRestOfTheBookAtItsTotal() {
        // The rest of the book is chapters 3 to 5 at 8 each, 24 in all, leaving 30 − 24 = 6.
        TestHMApp.server.setBalance(30);
        Activity reader = readChapter(3);
        Activity buy = AppLauncher.open(sheetOf(reader).intent);
        GridView scopes = buy.findViewById(R.id.scope_grid);
        assertEquals(2, scopes.getAdapter().getCount());
        // Option 1 of the two scopes is the rest of the book.
        scopes.performItemClick(scopes.getChildAt(1), 1, 1);
        AppLauncher.settle();
        assertEquals("24.00元", text(buy, R.id.original_price));
        int[] colors = new int[2];
        for (int i = 0; i < 2; i++) {
            // getCurrent picks the drawable for the view's present state, so the chosen and
            // unchosen options are compared by the colour they show now.
            colors[i] = ((GradientDrawable) scopes.getChildAt(i).findViewById(R.id.count).getBackground().getCurrent()).getColor().getDefaultColor();
        }
        assertNotEquals("the chosen option looks different", colors[0], colors[1]);

        buy.findViewById(R.id.btn_confirm).performClick();
        AppLauncher.settle();
        // The batch order finishes the sheet without any result being handed back.
        assertTrue(buy.isFinishing());
        assertTrue(TestHMApp.server.isBought(BOOK, 3));
        assertTrue(TestHMApp.server.isBought(BOOK, 4));
        assertTrue(TestHMApp.server.isBought(BOOK, 5));
        assertEquals(6, TestHMApp.server.getBalance());
    }

    @Test
    public void withAutoBuyTheNextPaidChapterIsBoughtWithoutTheSheet() {
        // 20 pays chapter 3 by hand and chapter 4 by auto-buy, 8 each, leaving 4.
        TestHMApp.server.setBalance(20);
        Activity reader = readChapter(3);
        IntentForResult sheet = sheetOf(reader);
        Activity buy = AppLauncher.open(sheet.intent);
        assertTrue(((android.widget.CheckBox) buy.findViewById(R.id.auto_buy)).isChecked());
        buy.findViewById(R.id.btn_confirm).performClick();
        AppLauncher.settle();
        deliver(reader, sheet, buy);
        Activity catalog = CatalogAndBookmarkTest.openCatalog(reader);
        // Empties the catalog's queue of started screens, so tapRow below takes the reader started
        // by the tap and not an older intent.
        while (shadowOf(catalog).getNextStartedActivity() != null) {
            // the screens started so far (the sheet among them)
        }
        Activity atFour = CatalogAndBookmarkTest.tapRow(catalog, CatalogAndBookmarkTest.catalogList(catalog), 3);
        // Any screen the new reader starts must be something other than the buy sheet.
        for (Intent started; (started = shadowOf(atFour).getNextStartedActivity()) != null; ) {
            assertNotEquals(BuyActivity_.class.getName(), started.getComponent().getClassName());
        }
        assertTrue(TestHMApp.server.isBought(BOOK, 4));
        assertEquals(4, TestHMApp.server.getBalance());
        assertTrue(content(atFour), content(atFour).startsWith("第七十天"));
    }

    @Test
    public void anAutoBuyThatFailsTellsWhy() {
        // 8 pays chapter 3 exactly and leaves 0, so the auto-buy of chapter 4 cannot be paid.
        TestHMApp.server.setBalance(8);
        Activity reader = readChapter(3);
        IntentForResult sheet = sheetOf(reader);
        Activity buy = AppLauncher.open(sheet.intent);
        buy.findViewById(R.id.btn_confirm).performClick();
        AppLauncher.settle();
        deliver(reader, sheet, buy);
        assertEquals(0, TestHMApp.server.getBalance());

        Activity catalog = CatalogAndBookmarkTest.openCatalog(reader);
        ListView chapters = CatalogAndBookmarkTest.catalogList(catalog);
        chapters.performItemClick(chapters.getChildAt(3), 3, 3);
        // Built directly instead of through tapRow so that notices is attached before
        // AppLauncher.settle runs the auto-buy.
        Activity atFour = Robolectric.buildActivity(BookReadActivity2_.class, shadowOf(catalog).getNextStartedActivity()).setup().get();
        List<String> notices = notices(atFour);
        AppLauncher.settle();
        assertEquals("[余额不足，请充值]", notices.toString());
        assertFalse(TestHMApp.server.isBought(BOOK, 4));
    }

    @Test
    public void aRefusedOrderIsShownAndNothingIsBought() {
        // With 8 the sheet offers to buy; the balance is cut to 0 afterwards so the server refuses
        // the order.
        TestHMApp.server.setBalance(8);
        Activity reader = readChapter(3);
        Activity buy = AppLauncher.open(sheetOf(reader).intent);
        assertEquals("购买", text(buy, R.id.btn_confirm));

        TestHMApp.server.setBalance(0); // spent elsewhere meanwhile
        List<String> notices = notices(buy);
        buy.findViewById(R.id.btn_confirm).performClick();
        AppLauncher.settle();
        assertEquals("[余额不足，请充值]", notices.toString());
        // The refused order leaves the sheet open with its confirm button enabled for another try.
        assertFalse(buy.isFinishing());
        assertTrue(buy.findViewById(R.id.btn_confirm).isEnabled());
        assertFalse(TestHMApp.server.isBought(BOOK, 3));
    }

    @Test
    public void rechargePromptRechargesThenOffersTheChapterAgain() {
        Activity reader = readChapter(3);
        // The locked chapter is taken from the sheet intent's "chapter" extra.
        TextChapter locked = (TextChapter) sheetOf(reader).intent.getSerializableExtra("chapter");
        // the playback's purchase manager opens the prompt when the balance is short
        ChapterPurchaseManager.getInstance().setBook(BookManager.getInstance().findBook(BOOK));
        ChapterPurchaseManager.getInstance().openRecharge(reader, locked);
        Intent promptIntent = shadowOf(reader).getNextStartedActivity();
        // Skips the other screens the reader started until the RechargeActivity intent; if none is
        // queued getNextStartedActivity returns null and the test fails here.
        while (!RechargeActivity.class.getName().equals(promptIntent.getComponent().getClassName())) {
            promptIntent = shadowOf(reader).getNextStartedActivity();
        }
        Activity prompt = AppLauncher.open(promptIntent);
        // The prompt offers one chapter and shows the balance of 0.
        assertEquals("购买1章", text(prompt, R.id.buy_type));
        assertEquals("余额：0.00元", text(prompt, R.id.now_balance));

        prompt.findViewById(R.id.btn_recharge).performClick();
        IntentForResult recharge = shadowOf(prompt).getNextStartedActivityForResult();
        assertTrue(recharge.intent.getStringExtra("url"), recharge.intent.getStringExtra("url").contains("/pages/mine/recharge.html"));
        TestHMApp.server.setBalance(10); // paid on the recharge page
        shadowOf(prompt).receiveResult(recharge.intent, Activity.RESULT_OK, null);
        AppLauncher.settle();
        // After an OK recharge result the prompt finishes and starts the buy sheet as a plain
        // start, not for a result.
        assertTrue(prompt.isFinishing());
        Intent again = shadowOf(prompt).getNextStartedActivity();
        assertEquals(BuyActivity_.class.getName(), again.getComponent().getClassName());
        Activity buy = AppLauncher.open(again);
        // The new sheet shows the recharged balance of 10.
        assertEquals("余额：10.00元", text(buy, R.id.balance_text));
        buy.findViewById(R.id.btn_confirm).performClick();
        AppLauncher.settle();
        assertTrue(TestHMApp.server.isBought(BOOK, 3));
    }
}
