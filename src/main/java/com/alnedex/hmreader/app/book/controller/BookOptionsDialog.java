/*
 * Shows a bottom sheet with share, catalog and cancel rows. Every tap closes it, and share or
 * catalog then act on the book given at construction.
 */
package com.alnedex.hmreader.app.book.controller;

import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.bean.Book;

/**
 * 书籍详情页右上角的更多操作：分享与报错、查看目录。
 */
public class BookOptionsDialog extends Dialog implements View.OnClickListener {

    /**
     * May be null, in which case every option only closes the sheet.
     */
    private final Book book;

    public BookOptionsDialog(Context context, Book book) {
        super(context);
        this.book = book;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires the title feature to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_book_options);
        setCanceledOnTouchOutside(true);
        Window window = getWindow();
        if (window != null) {
            // Pins the sheet to the bottom of the screen and stretches it to full width.
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        findViewById(R.id.option_share).setOnClickListener(this);
        findViewById(R.id.option_catalog).setOnClickListener(this);
        findViewById(R.id.option_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dismissing first makes cancel, and every other row, close the sheet.
        dismiss();
        // Without a loaded book there is nothing to share or list.
        if (book == null) {
            return;
        }
        int id = v.getId();
        if (id == R.id.option_share) {
            // The dialog's context must be a ContextWrapper around a FragmentActivity, whose
            // fragment manager hosts the share dialog.
            ShareDialogFragment.newInstance(book, null, null, 0)
                    .show(((FragmentActivity) ((ContextWrapper) getContext()).getBaseContext()).getSupportFragmentManager(), "");
        } else if (id == R.id.option_catalog) {
            TextCatalogAndBookmarkActivity.launch(getContext(), book);
        }
    }
}
