/*
 * Builds the report dialog from its arguments, puts the saved draft back into the two text fields
 * and asks ErrorTypePresenter for the error types. The types come back through the
 * ErrorTypeCallback methods and become radio buttons. submit checks that a type is chosen, then
 * sends the report through ErrorReportApi. FeedbackSubmitCallback routes the answer to onSubmitted
 * or onSubmitFailed, which hand it to the FeedbackCallback set by the opener. The submitted flag
 * is set only on success and decides in onDismiss whether the draft is written back. The draft
 * keys are shared with the callers, which clear them after a successful send.
 */
package com.alnedex.hmreader.app.book.controller;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.PreferenceUtils;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.ErrorType;
import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.app.book.callback.ErrorTypeCallback;
import com.alnedex.hmreader.app.book.chapter.ErrorTypePresenter;
import com.alnedex.hmreader.app.book.model.ErrorReportApi;
import com.alnedex.hmreader.common.base.BaseDialogFragment;

import java.util.List;

/**
 * 阅读页的内容报错框：选择错误类型、填写说明和联系方式后提交。未提交就关闭时，输入的内容作为草稿保存，
 * 下次打开时恢复；提交成功后由回调清除草稿。
 */
public class FeedbackDialog extends BaseDialogFragment implements ErrorTypeCallback {

    /**
     * 报错的内容类型：书籍
     */
    private static final int CONTENT_TYPE_BOOK = 1;

    /**
     * Success is reported just before the dialog dismisses itself; on failure the dialog stays
     * open with its input.
     */
    public interface FeedbackCallback {
        void onFeedbackSuccess();

        void onFeedbackFailed(String error);
    }

    Book book;
    String chapterId;
    String chapterName;
    /**
     * Sent as a string in the report; FeedbackSender passes 0 for an article.
     */
    int errorLocation;
    /**
     * 报错的内容类型：1 书籍，2 文章（参数 "contentType"，缺省为书籍）
     */
    int contentType = CONTENT_TYPE_BOOK;

    /**
     * May stay null, so both result paths check it before calling.
     */
    private FeedbackCallback callback;
    private RadioGroup typeGroup;
    private EditText contentEdit;
    private EditText contactEdit;
    private View loadingView;
    /**
     * Kept from the last load so submit can map the checked button back to an ErrorType.
     */
    private List<ErrorType> errorTypes;
    /**
     * Set only by onSubmitted, so onDismiss does not save text that was just sent as a new draft.
     */
    private boolean submitted = false;

    /**
     * Only the book, chapter id, chapter name and error location go into the arguments.
     * FeedbackSender adds "contentType" to the same Bundle afterwards; without it onCreateView
     * falls back to the book type.
     */
    public static FeedbackDialog newInstance(Book book, String chapterId, String chapterName, int errorLocation, TextChapter.PageInfo pageInfo) {
        FeedbackDialog dialog = new FeedbackDialog();
        Bundle args = new Bundle();
        args.putParcelable("book", book);
        args.putString("chapterId", chapterId);
        args.putString("chapterName", chapterName);
        args.putInt("errorLocation", errorLocation);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Returns this so the call can be chained after newInstance. The callback is a plain field,
     * not part of the arguments.
     */
    public FeedbackDialog setCallback(FeedbackCallback callback) {
        this.callback = callback;
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Arguments are read here, so the fields are filled each time the view is made;
        // contentType is 1 when the key is absent.
        Bundle args = getArguments();
        if (args != null) {
            book = args.getParcelable("book");
            chapterId = args.getString("chapterId");
            chapterName = args.getString("chapterName");
            errorLocation = args.getInt("errorLocation");
            contentType = args.getInt("contentType", CONTENT_TYPE_BOOK);
        }
        View view = inflater.inflate(R.layout.dialog_read_feedback, container, false);
        typeGroup = (RadioGroup) view.findViewById(R.id.feedback_types);
        contentEdit = (EditText) view.findViewById(R.id.feedback_content);
        contactEdit = (EditText) view.findViewById(R.id.feedback_contact);
        loadingView = view.findViewById(R.id.feedback_loading);
        view.findViewById(R.id.btn_feedback_submit).setOnClickListener(new FeedbackSubmitListener(this));
        // Restores the draft that onDismiss saved, or the empty text that the success handlers
        // wrote.
        contentEdit.setText(PreferenceUtils.getInstance().getString("feed_book_error"));
        contactEdit.setText(PreferenceUtils.getInstance().getString("feed_book_error_contact"));
        // The presenter answers through this dialog's ErrorTypeCallback methods.
        new ErrorTypePresenter(this).loadErrorTypes();
        return view;
    }

    /**
     * Gives the presenter the content type (1 book, 2 article), not a count of types.
     */
    @Override
    public int getTypeCount() {
        return contentType;
    }

    @Override
    public void onLoadStart() {
        // The view fields are null until onCreateView has run.
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onLoadEnd() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onErrorTypesLoaded(List<ErrorType> errorTypes) {
        // A list that arrives after the view is gone or the fragment is detached is dropped, and
        // errorTypes keeps its old value.
        if (typeGroup == null || getContext() == null) {
            return;
        }
        this.errorTypes = errorTypes;
        // Removes the buttons of an earlier load so a second result does not double the list.
        typeGroup.removeAllViews();
        // Each button's id is its index in the list, so the saved draft index selects it again.
        for (int i = 0; i < ListUtils.size(errorTypes); i++) {
            RadioButton button = new RadioButton(getContext());
            // Ids start at 1: the third type (i = 2) gets id 3, and selectedIndex subtracts 1 to
            // get back to 2.
            button.setId(i + 1);
            button.setText(errorTypes.get(i).getName());
            typeGroup.addView(button);
        }
        String savedIndex = PreferenceUtils.getInstance().getString("feed__book_error_index");
        // The index is stored as text. A missing value gives -1, and text that is not a number
        // gives -1 through parseIndex.
        int index = savedIndex == null ? -1 : parseIndex(savedIndex);
        // Only an index inside the freshly loaded list is checked, so a draft index saved against
        // a longer list selects nothing.
        if (index >= 0 && index < ListUtils.size(errorTypes)) {
            typeGroup.check(index + 1);
        }
    }

    private static int parseIndex(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    @Override
    public void onError(IflyException exception) {
        showToast(exception.getMessage());
    }

    private int selectedIndex() {
        // With nothing checked, RadioGroup returns -1 and this gives -2; before the view exists it
        // gives -1. Both fail submit's check, and -2 is what onDismiss saves when no type was
        // picked.
        return typeGroup == null ? -1 : typeGroup.getCheckedRadioButtonId() - 1;
    }

    /**
     * 提交报错；必须选择一个错误类型
     */
    void submit() {
        int index = selectedIndex();
        // Sends nothing without a book and a type inside the loaded list; the user sees only the
        // choose-type toast.
        if (book == null || index < 0 || index >= ListUtils.size(errorTypes)) {
            showToast(R.string.feedback_choose_type);
            return;
        }
        // The content type and error location go as strings, and the chosen type is sent by its id
        // rather than its list index.
        new ErrorReportApi().submitError(contactEdit.getText().toString(), book.getBookId(), String.valueOf(contentType),
                chapterId, chapterName, String.valueOf(errorLocation), errorTypes.get(index).getId(),
                contentEdit.getText().toString(), new FeedbackSubmitCallback(this));
    }

    void onSubmitted() {
        // The flag must be set before dismissing, because onDismiss runs during the dismiss and
        // would otherwise save the sent text as a draft.
        submitted = true;
        if (callback != null) {
            callback.onFeedbackSuccess();
        }
        // dismissAllowingStateLoss lets the dialog close even if the answer arrives after the
        // activity has saved its state.
        dismissAllowingStateLoss();
    }

    void onSubmitFailed(IflyException e) {
        if (callback != null) {
            callback.onFeedbackFailed(e.getMessage());
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // An unsent report is kept as a draft for the next time the dialog opens.
        if (!submitted && contentEdit != null) {
            // Runs on every close without a successful send. contactEdit is set together with
            // contentEdit in onCreateView, so one null check covers both.
            PreferenceUtils.getInstance().putString("feed_book_error", contentEdit.getText().toString());
            PreferenceUtils.getInstance().putString("feed_book_error_contact", contactEdit.getText().toString());
            PreferenceUtils.getInstance().putString("feed__book_error_index", String.valueOf(selectedIndex()));
        }
        super.onDismiss(dialog);
    }

    /**
     * 提交结果
     */
    static class FeedbackSubmitCallback extends ActionCallback<Void> {
        /**
         * Holds the dialog only to forward the API's success or failure to it.
         */
        final FeedbackDialog dialog;

        FeedbackSubmitCallback(FeedbackDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onResponse(Void result) {
            dialog.onSubmitted();
        }

        @Override
        public void onFailure(IflyException e) {
            dialog.onSubmitFailed(e);
        }
    }

    /**
     * Routes the submit button to submit(); the clicked view is not used.
     */
    static class FeedbackSubmitListener implements View.OnClickListener {
        final FeedbackDialog dialog;

        FeedbackSubmitListener(FeedbackDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onClick(View view) {
            dialog.submit();
        }
    }
}
