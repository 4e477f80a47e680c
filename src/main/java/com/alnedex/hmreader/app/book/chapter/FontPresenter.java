/*
 * Starts a font-list load through FontListLoader for a weakly held view; FontCallback reads model
 * from here to save the raw response.
 */
package com.alnedex.hmreader.app.book.chapter;

import android.content.Context;

import com.alnedex.hmreader.app.book.callback.FontListCallback;
import com.alnedex.hmreader.app.book.model.FontListLoader;

import java.lang.ref.WeakReference;

public class FontPresenter {

    /**
     * Weak, so a pending load does not keep the view alive.
     */
    WeakReference<FontListCallback> viewRef;

    FontListLoader model;

    public FontPresenter(FontListCallback viewRef){
        this.viewRef = new WeakReference<FontListCallback>(viewRef);
        this.model = new FontListLoader();
    }

    public void loadFonts(Context context) {
        model.loadFonts(context,new FontCallback(this));
    }
}
