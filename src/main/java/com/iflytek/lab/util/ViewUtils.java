package com.iflytek.lab.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * View helpers.
 */
public class ViewUtils {

    public static void setAlpha(View view, float alpha) {
        // A null view is ignored.
        if (view != null) {
            view.setAlpha(alpha);
        }
    }

    /**
     * Draws the view into a new bitmap; a view not laid out yet is measured at its wanted size
     * first. Null when the view has no size.
     */
    public static Bitmap getViewBitmap(View view) {
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            // The bare UNSPECIFIED mode as a spec means size 0 with no limit, so the view takes
            // its wanted size and is then laid out at 0,0.
            view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            // This is checked again because a view may want no size at all, and
            // Bitmap.createBitmap throws for a zero width or height.
            return null;
        }
        // At four bytes a pixel, a 1080 x 1920 view takes about 8.3 MB.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
