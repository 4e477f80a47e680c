/*
 * Font change listener that tells the owner's book view to apply the new font type with true; the
 * Font object is not passed on.
 */
package com.alnedex.hmreader.app.book.controller;

import com.alnedex.hmreader.app.bean.Font;

class FontSelectListener implements ReaderController.FontChangeListener {
    final BookReadActivity owner;

    FontSelectListener(BookReadActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onFontChanged(String type, Font font) {
        owner.bookView.applyFont(type, true);
    }
}
