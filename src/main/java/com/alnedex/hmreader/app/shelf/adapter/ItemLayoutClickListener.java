/*
 * Click handler for a whole shelf cell in edit mode. It does the same as tapping the checkbox: it
 * flips the flag, updates the box and reports the count, so a tap anywhere on the cell toggles it.
 */
package com.alnedex.hmreader.app.shelf.adapter;

import android.view.View;
import android.widget.CheckBox;

import com.alnedex.hmreader.app.bean.Book;

class ItemLayoutClickListener implements View.OnClickListener {

    final BookShelfAdapter adapter;

    final Book book;

    final int position;

    final CheckBox checkBox;

    ItemLayoutClickListener(BookShelfAdapter adapter, Book book, int position, CheckBox checkBox) {

        this.adapter = adapter;

        this.book = book;

        this.position = position;

        this.checkBox = checkBox;
    }


    @Override
    public void onClick(View v) {
        if ("".equals(book.getBookId()) || "".equals(book.getName())) {
            return;
        }

        // Example: if the flag was false it becomes true and the count passed on rises by one.
        adapter.selected[position] = !adapter.selected[position];
        checkBox.setChecked(adapter.selected[position]);
        adapter.listener.updateSelectedCount(adapter.getSelectedCount());

    }
}
