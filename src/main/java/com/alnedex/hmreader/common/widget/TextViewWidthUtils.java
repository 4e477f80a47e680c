/*
 * Measures the width that a TextView's current text needs with the view's own paint. It then sets
 * the view's layout width to the smaller of that width and a given limit. A null view, or an
 * exception while measuring, counts as width 0.
 */
package com.alnedex.hmreader.common.widget;

import android.text.TextPaint;
import android.view.ViewGroup;
import android.widget.TextView;

public class TextViewWidthUtils {

    public static float  measureTextWidth(TextView textView){
        float width = 0;
        if (textView != null ) {
            try {
                TextPaint paint = textView.getPaint();
                if (paint != null){
                    width = paint.measureText(textView.getText().toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return width;
    }

    public static void limitTextViewWidth(TextView textView,float limitWidth){
        if (textView != null ) {
            ViewGroup.LayoutParams params = textView.getLayoutParams();
            float textViewWidth = measureTextWidth(textView);
            // For example, text measuring 180 px with a limit of 150 gets width 150, while text
            // measuring 120.7 px gets 120, because the cast drops the fraction.
            params.width = (int)(textViewWidth > limitWidth ? limitWidth: textViewWidth);
            textView.setLayoutParams(params);
        }
    }

}
