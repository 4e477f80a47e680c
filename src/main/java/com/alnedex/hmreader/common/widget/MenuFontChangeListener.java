/*
 * Handles a font chosen in the ReaderController created by onOnlineFontClicked. It saves the path
 * and name to ReaderConfig, passes the change to the menu's own fontChangeListener if one is set,
 * and then shows the name on the menu.
 */
package com.alnedex.hmreader.common.widget;

import com.alnedex.hmreader.app.bean.Font;
import com.alnedex.hmreader.app.book.controller.ReaderController;
import com.alnedex.hmreader.common.config.ReaderConfig;

class MenuFontChangeListener implements ReaderController.FontChangeListener {

    final ReadMenuView readMenu;

    MenuFontChangeListener(ReadMenuView readMenu) {
        this.readMenu = readMenu;
    }

    @Override
    public void onFontChanged(String fontPath, Font font) {
        // font must not be null, because its name is read here and again below.
        ReaderConfig.setFontPath(fontPath);
        ReaderConfig.setFontName(font.getName());
        if (readMenu.fontChangeListener != null) {
            readMenu.fontChangeListener.onFontChanged(fontPath, font);
        }
        readMenu.updateFontName(font.getName());
    }

}
