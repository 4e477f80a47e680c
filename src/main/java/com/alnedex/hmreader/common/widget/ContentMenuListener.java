/*
 * Serves as the ContentMenuLoader.Callback that ReadMenuView hands to AppContext.loadContentMenu,
 * keeping a reference to that view.
 */
package com.alnedex.hmreader.common.widget;

import com.alnedex.hmreader.app.core.ContentMenuLoader;

class ContentMenuListener implements ContentMenuLoader.Callback {

    final ReadMenuView readMenu;

    ContentMenuListener(ReadMenuView readMenu) {
        this.readMenu = readMenu;
    }

}
