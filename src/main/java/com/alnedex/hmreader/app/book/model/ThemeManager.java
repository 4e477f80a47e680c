/*
 * Builds the themes once, on the first getInstance call, from the app's resources, and then hands
 * them out read-only. Lookup by name is a linear scan in list order.
 */
package com.alnedex.hmreader.app.book.model;

import android.content.res.Resources;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.bean.ReadTheme;
import com.alnedex.hmreader.common.base.HMApp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The reader's six themes, in the order the read menu's theme grid shows them. Each background is
 * a bitmap resource, as BookView decodes it.
 */
public class ThemeManager {

    /**
     * Created lazily. Because getInstance is synchronized, two threads calling it at once cannot
     * build two copies.
     */
    private static ThemeManager instance;

    /**
     * Only the constructor adds to this list, so its order and content are fixed after
     * construction.
     */
    private final List<ReadTheme> themes = new ArrayList<>();

    public static synchronized ThemeManager getInstance() {
        if (instance == null) {
            instance = new ThemeManager(HMApp.getApp().getResources());
        }
        return instance;
    }

    /**
     * Each theme's text colour and background colour are resolved to values here, once, while its
     * background drawable stays a resource id.
     */
    private ThemeManager(Resources res) {
        themes.add(new ReadTheme("white", R.drawable.reader_bg_white, res.getColor(R.color.reader_text_white), res.getColor(R.color.reader_bg_white)));
        themes.add(new ReadTheme("yellow", R.drawable.reader_bg_yellow, res.getColor(R.color.reader_text_yellow), res.getColor(R.color.reader_bg_yellow)));
        themes.add(new ReadTheme("green", R.drawable.reader_bg_green, res.getColor(R.color.reader_text_green), res.getColor(R.color.reader_bg_green)));
        themes.add(new ReadTheme("blue", R.drawable.reader_bg_blue, res.getColor(R.color.reader_text_blue), res.getColor(R.color.reader_bg_blue)));
        themes.add(new ReadTheme("dark_blue", R.drawable.reader_bg_dark_blue, res.getColor(R.color.reader_text_dark_blue), res.getColor(R.color.reader_bg_dark_blue)));
        themes.add(new ReadTheme("night", R.drawable.reader_bg_night, res.getColor(R.color.reader_text_night), res.getColor(R.color.reader_bg_night)));
    }

    public List<ReadTheme> getThemes() {
        // Callers get a view that throws on any change, so they cannot alter the singleton's list.
        return Collections.unmodifiableList(themes);
    }

    /**
     * The theme with this name, or null.
     */
    public ReadTheme getTheme(String name) {
        for (ReadTheme theme : themes) {
            // Matching is exact and case-sensitive. The first theme with that name is returned.
            if (theme.getName().equals(name)) {
                return theme;
            }
        }
        return null;
    }
}
