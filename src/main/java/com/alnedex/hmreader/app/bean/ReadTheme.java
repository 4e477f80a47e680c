package com.alnedex.hmreader.app.bean;

/**
 * A reader theme: its name, background drawable, background and text colours. Two themes are
 * equal when their names are.
 */
public class ReadTheme {

    /**
     * Must not be null, because equals and hashCode call methods on it.
     */
    private final String name;
    //背景图资源id
    private final int background;
    private final int textColor;
    private final int backgroundColor;

    public ReadTheme(String name, int background, int textColor, int backgroundColor) {
        this.name = name;
        this.background = background;
        this.textColor = textColor;
        this.backgroundColor = backgroundColor;
    }

    public String getName() {
        return name;
    }

    public int getBackground() {
        return background;
    }

    public int getTextColor() {
        return textColor;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    @Override
    public boolean equals(Object o) {
        // Equality and hash use the name only, so two themes with the same name but other colours
        // count as one.
        return o instanceof ReadTheme && name.equals(((ReadTheme) o).name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }
}
