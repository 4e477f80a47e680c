package com.alnedex.hmreader.common.config;

import android.content.Context;
import android.graphics.Paint;
import android.preference.PreferenceManager;

import com.alnedex.hmreader.app.bean.ReadTheme;
import com.alnedex.hmreader.app.book.model.ThemeManager;
import com.alnedex.hmreader.common.base.HMApp;
import com.alnedex.hmreader.common.util.PageLayout;
import com.iflytek.lab.util.CommonUtils;
import com.iflytek.lab.util.PreferenceUtils;

/**
 * The reader's saved settings: theme, flip mode, font, text size and brightness. Text sizes are
 * design pixels on a 750px-wide screen (the FONT_SIZES values of the read menu), scaled to the
 * device by {@link #scaleSize(int)}.
 */
public class ReaderConfig {

    private static final String KEY_THEME = "reader_theme";
    private static final String KEY_LAST_THEME = "reader_last_theme";
    private static final String KEY_FLIP_MODE = "reader_flip_mode";
    private static final String KEY_AUTO_BRIGHTNESS = "reader_auto_brightness";
    private static final String KEY_BRIGHTNESS = "reader_brightness";
    private static final String KEY_TIP_SHOWN = "reader_tip_shown";
    private static final String KEY_FONT_SIZE = "reader_font_size";
    private static final String KEY_FONT_NAME = "reader_font_name";
    private static final String KEY_FONT_PATH = "reader_font_path";
    private static final String KEY_ONLINE_FONT_OPENED = "reader_online_font_opened";
    private static final String KEY_VOLUME_KEY_FLIP = "reader_volume_key_flip";

    private static final String NIGHT_THEME = "night";
    private static final String DEFAULT_THEME = "white";
    /**
     * In design pixels on the 750px-wide design, scaled by scaleSize().
     */
    private static final int DEFAULT_FONT_SIZE = 36;
    /**
     * The screen width that FONT_SIZES and DEFAULT_FONT_SIZE were measured against.
     */
    private static final int DESIGN_WIDTH = 750;

    private static PreferenceUtils prefs() {
        return PreferenceUtils.getInstance();
    }

    /**
     * The saved theme; the default theme while none is saved or the saved name is unknown.
     */
    public static ReadTheme getTheme() {
        // A saved name that no longer matches a theme falls back to the default theme.
        ReadTheme theme = ThemeManager.getInstance().getTheme(prefs().getString(KEY_THEME, DEFAULT_THEME));
        return theme != null ? theme : ThemeManager.getInstance().getTheme(DEFAULT_THEME);
    }

    /**
     * Selects and saves the named theme and returns it. A day theme is also kept as the last theme,
     * the one that leaving night mode goes back to. An unknown name keeps the current theme.
     */
    public static ReadTheme getTheme(String name) {
        ReadTheme theme = ThemeManager.getInstance().getTheme(name);
        if (theme == null) {
            return getTheme();
        }
        prefs().putString(KEY_THEME, name);
        // Night is never stored as the last theme here, so leaving night mode returns to a day
        // theme.
        if (!NIGHT_THEME.equals(name)) {
            prefs().putString(KEY_LAST_THEME, name);
        }
        return theme;
    }

    public static String getLastTheme() {
        return prefs().getString(KEY_LAST_THEME, DEFAULT_THEME);
    }

    public static boolean isNightMode(Context context) {
        return NIGHT_THEME.equals(PreferenceManager.getDefaultSharedPreferences(context).getString(KEY_THEME, DEFAULT_THEME));
    }

    public static int getFlipMode() {
        // 2 is the flip mode used before the user picks one.
        return prefs().getInt(KEY_FLIP_MODE, 2);
    }

    public static void setFlipMode(int flipMode) {
        prefs().putInt(KEY_FLIP_MODE, flipMode);
    }

    public static boolean isAutoBrightness() {
        return prefs().getBoolean(KEY_AUTO_BRIGHTNESS, true);
    }

    public static void setAutoBrightness(boolean auto) {
        prefs().putBoolean(KEY_AUTO_BRIGHTNESS, auto);
    }

    public static void setBrightness(float brightness) {
        // Stored as a string, and parsed back by getDefaultBrightness.
        prefs().putString(KEY_BRIGHTNESS, String.valueOf(brightness));
    }

    /**
     * The brightness last set by hand (0..1), half brightness before any.
     */
    public static float getDefaultBrightness() {
        try {
            float brightness = Float.parseFloat(prefs().getString(KEY_BRIGHTNESS, "0.5"));
            // A negative or unparsable stored value reads as 0.5. Values above 1 are returned
            // unchanged.
            return brightness >= 0 ? brightness : 0.5f;
        } catch (NumberFormatException e) {
            return 0.5f;
        }
    }

    public static boolean isTipShown() {
        return prefs().getBoolean(KEY_TIP_SHOWN);
    }

    public static int getFontSize() {
        return prefs().getInt(KEY_FONT_SIZE, DEFAULT_FONT_SIZE);
    }

    public static void setFontSize(int fontSize) {
        prefs().putInt(KEY_FONT_SIZE, fontSize);
    }

    public static String getFontName() {
        return prefs().getString(KEY_FONT_NAME);
    }

    public static void setFontName(String fontName) {
        prefs().putString(KEY_FONT_NAME, fontName);
    }

    public static String getFontPath() {
        return prefs().getString(KEY_FONT_PATH);
    }

    public static void setFontPath(String fontPath) {
        prefs().putString(KEY_FONT_PATH, fontPath);
    }

    public static void setOnlineFontOpened(boolean opened) {
        prefs().putBoolean(KEY_ONLINE_FONT_OPENED, opened);
    }

    public static boolean isVolumeKeyFlip() {
        return prefs().getBoolean(KEY_VOLUME_KEY_FLIP, true);
    }

    /**
     * Design pixels to device pixels: 36 on a 1080px-wide screen gives 51.
     */
    public static int scaleSize(int size) {
        // Multiplying before dividing keeps the precision: 36 * 1080 / 750 = 51 (51.84 truncated).
        // Dividing first would give 36 * (1080 / 750) = 36.
        return size * CommonUtils.getScreenWidth(HMApp.getApp()) / DESIGN_WIDTH;
    }

    /**
     * The paint the pages are drawn with; null until PageLayout is initialised.
     */
    public static Paint getTextPaint() {
        return PageLayout.getInstance().getTextPaint();
    }
}
