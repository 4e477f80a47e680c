package com.alnedex.hmreader.app.core;

/**
 * The read menu's content-menu slot, filled by AppContext.loadContentMenu.
 */
public class ContentMenuLoader {

    /**
     * Who asked for the content menu (the read menu); it has nothing to be told back.
     */
    public interface Callback {
    }
}
