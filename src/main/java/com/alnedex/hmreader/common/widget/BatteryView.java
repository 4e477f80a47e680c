package com.alnedex.hmreader.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.alnedex.hmreader.common.config.ReaderConfig;

/**
 * The reader's battery icon: an outline with a cap on the right and a fill whose width the host
 * sets in pixels (level × (width − 4 − 4) / scale, so the fill sits 4px inside the outline). It is
 * drawn in the theme's text colour; the host invalidates it when the theme changes.
 */
public class BatteryView extends View {

    private static final int INSET = 4;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int level;

    public BatteryView(Context context) {
        this(context, null);
    }

    public BatteryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The fill width in pixels as the host computes it, not a percentage.
     */
    public void setLevel(int level) {
        this.level = level;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        // The cap is 2px wide.
        int capWidth = INSET / 2;
        paint.setColor(ReaderConfig.getTheme().getTextColor());
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);
        // Half-pixel offsets centre the 1px stroke on whole pixels, so the outline stays sharp.
        canvas.drawRect(0.5f, 0.5f, w - capWidth - 0.5f, h - 0.5f, paint);
        paint.setStyle(Paint.Style.FILL);
        // The cap fills the middle third of the height.
        canvas.drawRect(w - capWidth, h / 3f, w, h * 2 / 3f, paint);
        // The fill starts 4px in; e.g. w = 30 clamps its right edge to 30 − 2 − 4 = 24.
        int right = Math.min(INSET + level, w - capWidth - INSET);
        // A level of 0 or less draws no fill.
        if (right > INSET) {
            canvas.drawRect(INSET, INSET, right, h - INSET, paint);
        }
    }
}
