/*
 * Drives the feedback dialog through the real UI under Robolectric and checks what reaches the
 * test server that TestHMApp runs. openReport walks from the book detail through the "more" sheet,
 * the share sheet and its feedback button, then returns the dialog found by its "feedback" tag;
 * types returns its radio group of report types. Tests choose a type, fill the text and contact
 * fields, press submit, settle the app and read TestHMApp.server.getErrorReports(). Other tests
 * check a draft across a dismiss and a reopen, the failure toast with the server stopped, and the
 * chapter fields and cleared draft when the report comes from the reader's own "more" button.
 */
package com.alnedex.hmreader;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.alnedex.hmreader.app.book.controller.BookDetailActivity_;
import com.alnedex.hmreader.app.book.controller.FeedbackDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The error report, from the share sheet and from the reader's "more" button: the types come from the server,
 * the report reaches it.
 */
@RunWith(RobolectricTestRunner.class)
public class ErrorReportTest {

    /** Book detail, "more", "share", then the share sheet's feedback button. */
    private FeedbackDialog openReport(String bookId) {
        Activity main = AppLauncher.start();
        FragmentActivity detail = (FragmentActivity) AppLauncher.open(
                new Intent(main, BookDetailActivity_.class).putExtra("bookId", bookId));
        detail.findViewById(R.id.btn_more).performClick();
        // Settling after each click lets the sheet or dialog it opens appear before the next
        // lookup, which could otherwise find nothing.
        AppLauncher.settle();
        ShadowDialog.getLatestDialog().findViewById(R.id.option_share).performClick();
        AppLauncher.settle();
        ((DialogFragment) detail.getSupportFragmentManager().findFragmentByTag("")).getView()
                .findViewById(R.id.btn_feedback).performClick();
        AppLauncher.settle();
        // Gives null when no fragment carries the "feedback" tag, so a caller fails at its first
        // use of the dialog.
        return (FeedbackDialog) detail.getSupportFragmentManager().findFragmentByTag("feedback");
    }

    /**
     * The group's children are the report types in the order the server lists them, and tests pick
     * them by position.
     */
    private static RadioGroup types(FeedbackDialog dialog) {
        return dialog.getView().findViewById(R.id.feedback_types);
    }

    @Test
    public void reportWithTheServersTypeReachesTheServer() {
        FeedbackDialog dialog = openReport("b1002");
        RadioGroup types = types(dialog);
        // Four types come from the test server, and the first two labels are checked in order.
        assertEquals(4, types.getChildCount());
        assertEquals("错别字", ((RadioButton) types.getChildAt(0)).getText().toString());
        assertEquals("内容缺失", ((RadioButton) types.getChildAt(1)).getText().toString());

        // Child 1 is the second type, which is expected below to be sent as errTypeId "2"; the
        // reader test expects child 0 to be sent as "1".
        types.getChildAt(1).performClick();
        ((EditText) dialog.getView().findViewById(R.id.feedback_content)).setText("第三段少了一句");
        ((EditText) dialog.getView().findViewById(R.id.feedback_contact)).setText("13800000000");
        dialog.getView().findViewById(R.id.btn_feedback_submit).performClick();
        // Settling lets the submit request reach the test server before its recorded reports are
        // read.
        AppLauncher.settle();

        List<Map<String, String>> reports = TestHMApp.server.getErrorReports();
        assertEquals(1, reports.size());
        Map<String, String> report = reports.get(0);
        // contentId is the book id that was passed to openReport.
        assertEquals("b1002", report.get("contentId"));
        assertEquals("1", report.get("contentType"));
        assertEquals("2", report.get("errTypeId"));
        assertEquals("第三段少了一句", report.get("content"));
        assertEquals("13800000000", report.get("contactWay"));
        assertTrue("the dialog stays open", dialog.isRemoving() || dialog.getDialog() == null || !dialog.getDialog().isShowing());
    }

    @Test
    public void reportWithoutTypeAsksForOneAndSendsNothing() {
        FeedbackDialog dialog = openReport("b1001");
        ((EditText) dialog.getView().findViewById(R.id.feedback_content)).setText("有错字");
        // No type has been chosen, so submit should answer with a prompt instead of sending.
        dialog.getView().findViewById(R.id.btn_feedback_submit).performClick();

        // The prompt is looked for in the text of the whole window's view tree, right after the
        // click.
        String screen = AppLauncher.describe(dialog.getActivity().getWindow().getDecorView(), "");
        assertTrue(screen, screen.contains(dialog.getString(R.string.feedback_choose_type)));
        // Settling before the server check lets any send that the click queued finish, so an empty
        // list really means nothing was sent.
        AppLauncher.settle();
        assertTrue(TestHMApp.server.getErrorReports().isEmpty());
    }

    @Test
    public void closedReportIsKeptAsDraftUntilItIsSent() {
        FeedbackDialog dialog = openReport("b1001");
        // Child 2 is the third type, and its checked state is expected back in the reopened
        // dialog.
        types(dialog).getChildAt(2).performClick();
        ((EditText) dialog.getView().findViewById(R.id.feedback_content)).setText("第二章重复");
        FragmentActivity detail = dialog.getActivity();
        // The dialog is closed without submitting; the typed text and chosen type should be kept
        // as a draft.
        dialog.dismiss();
        AppLauncher.settle();
        assertNull(detail.getSupportFragmentManager().findFragmentByTag("feedback"));

        // A new openReport on the same book must show the draft: the same text and the same
        // checked child 2.
        FeedbackDialog again = openReport("b1001");
        assertEquals("第二章重复", ((EditText) again.getView().findViewById(R.id.feedback_content)).getText().toString());
        assertEquals(types(again).getChildAt(2).getId(), types(again).getCheckedRadioButtonId());

        // Sent: thanks, and the next report starts empty.
        FragmentActivity host = again.getActivity();
        // The restored draft is submitted as it stands, without retyping.
        again.getView().findViewById(R.id.btn_feedback_submit).performClick();
        // Runs the host's frames so the success message is on screen before it is looked for.
        ReaderTest.frames(host);
        assertEquals(1, TestHMApp.server.getErrorReports().size());
        assertTrue(ReaderTest.showsText(host, host.getString(R.string.read_feed_success)));
        FeedbackDialog next = openReport("b1001");
        assertEquals("", ((EditText) next.getView().findViewById(R.id.feedback_content)).getText().toString());
        // -1 is RadioGroup's value for no checked button, so sending cleared the chosen type as
        // well as the text.
        assertEquals(-1, types(next).getCheckedRadioButtonId());
    }

    @Test
    public void reportThatCannotBeSentShowsTheErrorAndStaysOpen() {
        FeedbackDialog dialog = openReport("b1002");
        types(dialog).getChildAt(0).performClick();
        // With the server stopped, the submit request fails and takes the error path.
        TestHMApp.server.stop();
        dialog.getView().findViewById(R.id.btn_feedback_submit).performClick();
        AppLauncher.settle();

        // The toast text must equal the network-error string resource of the com.iflytek.lab
        // library.
        assertEquals(dialog.getString(com.iflytek.lab.R.string.request_network_err), ShadowToast.getTextOfLatestToast());
        // A failed send leaves the dialog showing with its input.
        assertTrue(dialog.getDialog().isShowing());
    }

    @Test
    public void reportFromTheReadersMoreButtonNamesTheChapterAndClearsTheDraft() {
        Activity detail = AppLauncher.open(new Intent(AppLauncher.start(), BookDetailActivity_.class).putExtra("bookId", "b1001"));
        Activity reader = ReaderTest.openReaderFromDetail(detail);
        // Chapter id and name are read from the reader first, to compare with the fields the
        // report carries.
        String chapterId = String.valueOf(ReaderTest.chapterId(reader));
        String chapterName = ReaderTest.title(reader);
        // A centre tap brings up the reader's menu, whose "more" button opens the feedback dialog
        // here.
        ReaderTest.tapPage(reader, 0.5f);
        reader.findViewById(R.id.btn_more).performClick();
        AppLauncher.settle();
        FeedbackDialog dialog = null;
        // The dialog is found by type among the reader's fragments instead of by tag; if there are
        // several, the last one wins.
        for (Fragment fragment : ((FragmentActivity) reader).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof FeedbackDialog) {
                dialog = (FeedbackDialog) fragment;
            }
        }
        assertTrue("no report dialog", dialog != null);

        types(dialog).getChildAt(0).performClick();
        ((EditText) dialog.getView().findViewById(R.id.feedback_content)).setText("错了一个字");
        dialog.getView().findViewById(R.id.btn_feedback_submit).performClick();
        ReaderTest.frames(reader);

        List<Map<String, String>> reports = TestHMApp.server.getErrorReports();
        assertEquals(1, reports.size());
        assertEquals("b1001", reports.get(0).get("contentId"));
        assertEquals(chapterId, reports.get(0).get("chapterId"));
        assertEquals(chapterName, reports.get(0).get("chapterName"));
        assertEquals("1", reports.get(0).get("errTypeId"));
        assertTrue(ReaderTest.showsText(reader, reader.getString(R.string.read_feed_success)));
        // After a successful send from the reader, the draft stored under "feed_book_error" is
        // empty.
        assertEquals("", com.iflytek.lab.util.PreferenceUtils.getInstance().getString("feed_book_error"));
    }
}
