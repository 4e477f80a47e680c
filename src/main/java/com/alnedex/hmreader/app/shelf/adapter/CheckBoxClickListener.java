/*
 * Checkbox click handler for one shelf cell in edit mode. It flips that position's flag in the
 * adapter, syncs the checkbox and reports the new selected count to the adapter's listener.
 */
package com.alnedex.hmreader.app.shelf.adapter;

import android.view.View;
import android.widget.CheckBox;

import com.alnedex.hmreader.app.bean.Book;

class CheckBoxClickListener implements View.OnClickListener {

    final BookShelfAdapter adapter;

    final Book book;

    final int position;

    final CheckBox checkBox;

    CheckBoxClickListener(BookShelfAdapter adapter, Book book, int position, CheckBox checkBox) {

        this.adapter = adapter;

        this.book = book;

        this.position = position;

        this.checkBox = checkBox;
    }


    @Override
    public void onClick(View v) {
        // Placeholder cells are ignored, so their slot never becomes selected.
        if ("".equals(book.getBookId()) || "".equals(book.getName())) return;
        adapter.selected[position] = !adapter.selected[position];
        checkBox.setChecked(adapter.selected[position]);
        adapter.listener.updateSelectedCount(adapter.getSelectedCount());
    }

}
