/*
 * Covers two flows driven through real screens: searching from the shelf's search icon or from an
 * author link, and the share sheet reached through a book detail page's "more" menu. Search
 * results are checked row by row through each list's adapter, including the ForegroundColorSpan
 * that marks the matched keyword. The share tests open the sheet with openShareSheet, press one of
 * its buttons, and read what Robolectric records: the next started intent, the clipboard, or which
 * fragments the detail page still holds. Preferences and installed packages are set before the
 * sheet is opened.
 */
package com.alnedex.hmreader;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alnedex.hmreader.app.book.controller.BookDetailActivity_;
import com.alnedex.hmreader.app.book.controller.FeedbackDialog;
import com.alnedex.hmreader.app.book.controller.ShareDialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Search from the shelf and the share sheet of a book.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchAndShareTest {

    /** The shelf's search icon opens the search screen. */
    static Activity openSearch() {
        // Starting the main screen first gives a real shelf whose search icon can be clicked.
        Activity main = AppLauncher.start();
        main.findViewById(R.id.search).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // A null intent fails here with a message rather than inside AppLauncher.open.
        assertNotNull("the search icon starts nothing", intent);
        return AppLauncher.open(intent);
    }

    /**
     * Types a keyword and presses the search button; settle lets the results arrive and fill the
     * lists before callers assert.
     */
    static void search(Activity search, String keyword) {
        ((EditText) search.findViewById(R.id.search_input)).setText(keyword);
        search.findViewById(R.id.btn_search).performClick();
        AppLauncher.settle();
    }

    @Test
    public void searchFromShelfHighlightsKeywordAndOpensBook() {
        Activity search = openSearch();
        search(search, "星河");

        ListView books = search.findViewById(R.id.book_list);
        assertEquals(View.VISIBLE, books.getVisibility());
        assertEquals(1, books.getAdapter().getCount());
        // getView with no recycled view builds a fresh row from the adapter, so its text and spans
        // can be read without laying out the list.
        View row = books.getAdapter().getView(0, null, books);
        TextView name = row.findViewById(R.id.bookName);
        assertEquals("星河旅人", name.getText().toString());
        // The keyword 星河 is two characters and begins the name 星河旅人, so one span should cover
        // characters 0 to 2.
        ForegroundColorSpan[] spans = ((Spanned) name.getText()).getSpans(0, name.length(), ForegroundColorSpan.class);
        assertEquals(1, spans.length);
        assertEquals(0, ((Spanned) name.getText()).getSpanStart(spans[0]));
        assertEquals(2, ((Spanned) name.getText()).getSpanEnd(spans[0]));
        assertEquals("周远舟", ((TextView) row.findViewById(R.id.bookAuthor)).getText().toString());
        // Articles too: their title highlighted, their length.
        ListView articles = search.findViewById(R.id.article_list);
        assertEquals(View.VISIBLE, articles.getVisibility());
        assertEquals(1, articles.getAdapter().getCount());
        View article = articles.getAdapter().getView(0, null, articles);
        TextView title = article.findViewById(R.id.articleTitle);
        assertEquals("星河夜话", title.getText().toString());
        // The same rule on the article list: the title 星河夜话 also starts with the keyword, so its
        // span ends at 2.
        spans = ((Spanned) title.getText()).getSpans(0, title.length(), ForegroundColorSpan.class);
        assertEquals(1, spans.length);
        assertEquals(2, ((Spanned) title.getText()).getSpanEnd(spans[0]));
        assertEquals("01:30", ((TextView) article.findViewById(R.id.vedio_length)).getText().toString());
        // No audio: no anchor, no audio mark.
        assertEquals(View.INVISIBLE, row.findViewById(R.id.bookAnchor).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.isAudio).getVisibility());

        // The row's layout view takes the click that opens the book's detail page with its id.
        row.findViewById(R.id.layout).performClick();
        Intent detail = shadowOf(search).getNextStartedActivity();
        assertEquals(BookDetailActivity_.class.getName(), detail.getComponent().getClassName());
        assertEquals("b1002", detail.getStringExtra("bookId"));
    }

    @Test
    public void keyboardSearchWithoutMatchShowsEmptyText() {
        Activity search = openSearch();
        EditText input = search.findViewById(R.id.search_input);
        input.setText("不存在的书");
        // onEditorAction with IME_ACTION_SEARCH stands for the keyboard's search key, the second
        // way to start a search.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppLauncher.settle();

        // With no match the empty text shows and the book list is set to GONE.
        assertEquals(View.VISIBLE, search.findViewById(R.id.search_empty).getVisibility());
        assertEquals(View.GONE, search.findViewById(R.id.book_list).getVisibility());
    }

    @Test
    public void blankKeywordAsksForOneAndSearchesNothing() {
        Activity search = openSearch();
        ((EditText) search.findViewById(R.id.search_input)).setText("  ");
        // Two spaces count as blank; the prompt appears in the screen text and the book list never
        // gets an adapter, showing no search ran.
        search.findViewById(R.id.btn_search).performClick();

        String screen = AppLauncher.describe(search.getWindow().getDecorView(), "");
        assertTrue(screen, screen.contains(search.getString(R.string.search_keyword_empty)));
        assertNull(((ListView) search.findViewById(R.id.book_list)).getAdapter());
    }

    @Test
    public void authorOnBookDetailIsSearchedRightAway() {
        Activity main = AppLauncher.start();
        Activity detail = AppLauncher.open(new Intent(main, BookDetailActivity_.class).putExtra("bookId", "b1001"));
        // Tapping the author opens search with the name already filled in and the search already
        // run, with no button press.
        detail.findViewById(R.id.authorText).performClick();
        Activity search = AppLauncher.open(shadowOf(detail).getNextStartedActivity());

        assertEquals("林青禾", ((EditText) search.findViewById(R.id.search_input)).getText().toString());
        ListView books = search.findViewById(R.id.book_list);
        assertEquals(1, books.getAdapter().getCount());
        View row = books.getAdapter().getView(0, null, books);
        TextView author = row.findViewById(R.id.bookAuthor);
        // Here the author, not the name, carries the highlight, since the keyword is the author's
        // name.
        assertEquals(1, ((Spanned) author.getText()).getSpans(0, author.length(), ForegroundColorSpan.class).length);
        // An audio book shows its anchor and the audio mark.
        assertEquals("晓峰", ((TextView) row.findViewById(R.id.bookAnchor)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.bookAnchor).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.isAudio).getVisibility());
    }

    /** The book detail page's "more" button, then "share", shows the share sheet. */
    private DialogFragment openShareSheet(String bookId) {
        Activity main = AppLauncher.start();
        Intent intent = new Intent(main, BookDetailActivity_.class).putExtra("bookId", bookId);
        Activity detail = AppLauncher.open(intent);
        // The "more" button shows a dialog; its share option is found in the latest dialog
        // Robolectric recorded.
        detail.findViewById(R.id.btn_more).performClick();
        AppLauncher.settle();
        ShadowDialog.getLatestDialog().findViewById(R.id.option_share).performClick();
        AppLauncher.settle();
        // The sheet is looked up in the detail page's support fragment manager; the same lookup
        // returning null later shows it was dismissed.
        Fragment sheet = ((FragmentActivity) detail).getSupportFragmentManager().findFragmentByTag("");
        assertTrue("no share sheet: " + sheet, sheet instanceof ShareDialogFragment);
        return (DialogFragment) sheet;
    }

    @Test
    public void shareBookToWechatSendsTitleAndLink() {
        DialogFragment sheet = openShareSheet("b1001");
        FragmentActivity detail = sheet.getActivity();
        sheet.getView().findViewById(R.id.btn_share_wechat).performClick();
        AppLauncher.settle();

        Intent started = shadowOf(detail).getNextStartedActivity();
        assertNotNull(started);
        // WeChat is not installed: the system chooser offers the text.
        assertEquals(Intent.ACTION_CHOOSER, started.getAction());
        // The chooser wraps the real ACTION_SEND intent in EXTRA_INTENT, so the text is read from
        // the inner one.
        Intent send = started.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        // The text starts with the book name and author joined by " / " and ends with the book's
        // page on the test server, e.g. /pages/book.html?bookId=b1001.
        assertTrue(text, text.startsWith("山间来信 / 林青禾"));
        assertTrue(text, text.endsWith(TestHMApp.server.getBaseUrl() + "/pages/book.html?bookId=b1001"));
        assertNull(detail.getSupportFragmentManager().findFragmentByTag(""));
    }

    @Test
    public void shareToInstalledAppGoesToThatApp() {
        android.content.pm.PackageInfo wechat = new android.content.pm.PackageInfo();
        wechat.packageName = "com.tencent.mm";
        // Registering com.tencent.mm as installed in Robolectric's package manager makes the
        // moment button target that package directly.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
        DialogFragment sheet = openShareSheet("b1001");
        FragmentActivity detail = sheet.getActivity();
        sheet.getView().findViewById(R.id.btn_share_moment).performClick();

        Intent started = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, started.getAction());
        // The send goes straight to a named component in that package rather than through a
        // chooser.
        assertEquals("com.tencent.mm", started.getComponent().getPackageName());
        assertEquals("com.tencent.mm.ui.tools.ShareToTimeLineUI", started.getComponent().getClassName());
    }

    @Test
    public void copyLinkPutsTheBookPageOnTheClipboard() {
        DialogFragment sheet = openShareSheet("b1002");
        FragmentActivity detail = sheet.getActivity();
        sheet.getView().findViewById(R.id.btn_copy_link).performClick();
        AppLauncher.settle();

        // The link is read back from the first item of the primary clip; b1002 gives
        // /pages/book.html?bookId=b1002 on the test server.
        ClipboardManager clipboard = (ClipboardManager) detail.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(TestHMApp.server.getBaseUrl() + "/pages/book.html?bookId=b1002",
                clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void feedbackOpensTheErrorReportForTheBook() {
        DialogFragment sheet = openShareSheet("b1002");
        FragmentActivity detail = sheet.getActivity();
        sheet.getView().findViewById(R.id.btn_feedback).performClick();
        AppLauncher.settle();

        // The feedback dialog is shown under its own tag in place of the share sheet, which is no
        // longer held.
        Fragment feedback = detail.getSupportFragmentManager().findFragmentByTag("feedback");
        assertTrue(String.valueOf(feedback), feedback instanceof FeedbackDialog);
        assertNull(detail.getSupportFragmentManager().findFragmentByTag(""));
    }

    @Test
    public void shareSwitchedOffLeavesOnlyLinkAuthorAndFeedback() {
        // The share switch is written as the string "0" to the online preferences before the sheet
        // opens, so the sheet sees it when built.
        org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences(
                com.iflytek.sunflower.FlowerCollector.ONLINE_PREFS, Context.MODE_PRIVATE).edit().putString("share_enabled", "0").commit();
        DialogFragment sheet = openShareSheet("b1001");

        // Only the row of share targets hides; copy link and feedback stay visible.
        assertEquals(View.GONE, sheet.getView().findViewById(R.id.layout_share).getVisibility());
        assertEquals(View.VISIBLE, sheet.getView().findViewById(R.id.btn_copy_link).getVisibility());
        assertEquals(View.VISIBLE, sheet.getView().findViewById(R.id.btn_feedback).getVisibility());
    }
}
