/*
 * Uses reflection to read a support TabLayout's private tab strip and restyle every tab view in
 * it. Each tab loses its padding and gets an equal share of the strip's width, with left and right
 * margins given in dp. If the field is missing, the method prints the error and returns with
 * nothing changed.
 */
package com.alnedex.hmreader.common.widget;

import android.content.res.Resources;
import android.support.design.widget.TabLayout;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import java.lang.reflect.Field;

public class TabLayoutPaddingUtils {
    /**
     * The dp values are converted with the system display metrics, not the TabLayout's context.
     * For example, at density 2.0 a leftdp of 8 becomes a 16 px left margin.
     */
    public static void applyTabPadding(TabLayout topTabLayout,int leftdp, int rightdp) {
        try {


            // The tab views live in TabLayout's private mTabStrip container
            Field field = null;
            // TabLayout.class is used so getDeclaredField finds mTabStrip even when the runtime
            // class is a subclass.
            Class<?> tabLayout = TabLayout.class;
            try {
                field = tabLayout.getDeclaredField("mTabStrip");
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
                return;
            }

            // The field is private, so access checks must be turned off before it can be read.
            field.setAccessible(true);

            LinearLayout layout = null;
            try {
                layout = (LinearLayout) field.get(topTabLayout);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }

            int dLeftPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, leftdp, Resources.getSystem().getDisplayMetrics());
            int dRightPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, rightdp, Resources.getSystem().getDisplayMetrics());

            for (int i = 0; i < layout.getChildCount(); i++) {
                View child = layout.getChildAt(i);
                child.setPadding(0, 0, 0, 0);
                // A width of 0 with weight 1 splits the strip's width evenly among the tabs,
                // before margins. Any existing layout params on the tab are replaced.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
                params.leftMargin = dLeftPadding;
                params.rightMargin = dRightPadding;
                child.setLayoutParams(params);
                child.invalidate();
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }
}
