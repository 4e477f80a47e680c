package com.alnedex.hmreader.app.bean;

/**
 * A reader theme: its name, background drawable and text colour.
 */
public class ReadTheme {

    private final String name;
    //背景图资源id
    private final int background;
    private final int textColor;

    public ReadTheme(String name, int background, int textColor) {
        this.name = name;
        this.background = background;
        this.textColor = textColor;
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
}
