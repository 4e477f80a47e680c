/*
 * A TextView that recolours the first occurrence of a target string in its current text with
 * highLightColor, which is red unless changed. highlightText rebuilds the text from a plain-string
 * copy. Any earlier spans are therefore dropped, including an earlier highlight, so after two
 * calls only the latest target is coloured.
 */
package com.alnedex.hmreader.common.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import com.iflytek.lab.util.StringUtils;

/**
 * 高亮显示文字
 */

public class HighLightTextView extends TextView {

    /**
     * A change here affects only later highlightText calls; text that is already highlighted keeps
     * its old colour.
     */
    public int highLightColor = Color.RED;


    public HighLightTextView(Context context) {
        super(context);
    }

    public HighLightTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HighLightTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public int getHighLightColor() {
        return highLightColor;
    }

    public void setHighLightColor(int highLightColor) {
        this.highLightColor = highLightColor;
    }

    /**
     * 高亮显示文字
     */
    public void highlightText(String target) {
        try {
            if(!StringUtils.isBlank(target)) {
                String allText = getText().toString();
                // indexOf finds only the first match. A miss gives -1, which the start check below
                // rejects. For example, searching "abc" for "x" leaves the text unchanged.
                int startIndex = allText.indexOf(target);
                int endIndex = target.length() + startIndex;
                if(startIndex >= 0 && endIndex <= allText.length()) {
                    SpannableStringBuilder builder = new SpannableStringBuilder(getText().toString());
                    ForegroundColorSpan colorSpan = new ForegroundColorSpan(highLightColor);
                    // The span covers [startIndex, endIndex), the target's exact characters. Any
                    // exception on the way is printed and swallowed.
                    builder.setSpan(colorSpan, startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    setText(builder);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
