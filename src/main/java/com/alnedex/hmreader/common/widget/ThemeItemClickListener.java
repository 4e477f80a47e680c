/*
 * Passes only the clicked position to readMenu.onThemeSelected; the view and row id are not used.
 */
package com.alnedex.hmreader.common.widget;

import android.view.View;
import android.widget.AdapterView;

class ThemeItemClickListener implements AdapterView.OnItemClickListener {

    final ReadMenuView_ readMenu;

    ThemeItemClickListener(ReadMenuView_ readMenu) {
        this.readMenu = readMenu;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        readMenu.onThemeSelected(position);
    }

}
